package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fill-level gauge: a solid background with a fill that rises from the bottom to level/10000 of
 * the height.
 */
public class DonationLevelDrawable extends Drawable {
    /** Size in pixels of the bitmap the widget draws this into. */
    public int width;
    public int height;

    private final Paint backgroundPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public DonationLevelDrawable(Context context) {
        width = height = Math.round(64 * context.getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        fillPaint.setColor(Color.rgb(0xC6, 0x28, 0x28));
    }

    /** Redraws with the level last set by setLevel. */
    public void refresh() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, backgroundPaint);
        canvas.drawRect(bounds.left, bounds.bottom - bounds.height() * (getLevel() / 10000f), bounds.right, bounds.bottom, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
