/*
 * Platelets widget: hands the BloodLevelWidget base the constant 1 and the shared gauge layout.
 */
package ralvifen.widget;

import com.wojewgames.ralvifen.R;

/** The platelets widget. */
public class PlateletWidget extends BloodLevelWidget {
    public PlateletWidget() {
        super(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.blood_level_widget;
    }
}
