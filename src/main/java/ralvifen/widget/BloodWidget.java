/*
 * Whole blood widget: hands the BloodLevelWidget base the constant 0 and the shared gauge layout.
 */
package ralvifen.widget;

import com.wojewgames.ralvifen.R;

/** The whole blood widget. */
public class BloodWidget extends BloodLevelWidget {
    public BloodWidget() {
        super(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.blood_level_widget;
    }
}
