/*
 * Draws a DonationLevelDrawable set to a quarter level into a bitmap and samples one column to
 * check that the fill covers the bottom and the background shows above it.
 */
package ralvifen.widget;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import drawable.DonationLevelDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonationLevelDrawableTest {
    @Test
    public void bitmapFillsUpToTheLevel() {
        DonationLevelDrawable drawable = new DonationLevelDrawable(RuntimeEnvironment.getApplication());
        // Level 2500 of 10000 fills the bottom quarter. With a 64-pixel bitmap, the fill starts at
        // row 48, so row 51 (64*4/5) is filled and row 42 (64*2/3) is not.
        drawable.setLevel(2500);
        drawable.refresh();
        Bitmap bitmap = DonationUtils.drawableToBitmap(drawable);

        assertEquals(drawable.width, bitmap.getWidth());
        int x = bitmap.getWidth() / 2;
        int fill = bitmap.getPixel(x, bitmap.getHeight() - 1);
        int background = bitmap.getPixel(x, 0);
        // If fill and background were the same color, the two checks below would pass for any
        // level.
        assertNotEquals(fill, background);
        assertEquals(fill, bitmap.getPixel(x, bitmap.getHeight() * 4 / 5));
        assertEquals(background, bitmap.getPixel(x, bitmap.getHeight() * 2 / 3));
    }
}
