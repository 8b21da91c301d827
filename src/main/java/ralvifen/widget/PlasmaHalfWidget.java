/*
 * Half plasma widget: hands the BloodLevelWidget base the constant 3 and the same gauge layout.
 */
package ralvifen.widget;

import com.wojewgames.ralvifen.R;

/** The half plasma widget. */
public class PlasmaHalfWidget extends BloodLevelWidget {
    public PlasmaHalfWidget() {
        super(3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.blood_level_widget;
    }
}
