/*
 * Plasma widget: hands the BloodLevelWidget base the constant 2 and the shared gauge layout.
 */
package ralvifen.widget;

import com.wojewgames.ralvifen.R;

/** The plasma widget. */
public class PlasmaWidget extends BloodLevelWidget {
    public PlasmaWidget() {
        super(2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.blood_level_widget;
    }
}
