/*
 * Draws one oval per draw call, taking its rectangle from values when set and from the drawable's
 * bounds otherwise. Alpha and colour-filter changes go to the paint and trigger a redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws an oval. values holds its animated edges {left, top, right, bottom} in px (the
 * IndexedFloatProperty slots), null while none animates: the oval then fills the bounds. host is
 * told when the size changes; config.theme gives the edge metrics.
 */
public class ArcDrawable extends Drawable {
    public float[] values;
    public Host host;
    public final Config config = new Config();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The drawable's state. */
    public static final class Config {
        public Theme theme;
    }

    /** The shape theme of the drawable. */
    public interface Theme {
        Metrics metrics();
    }

    public RectF computeBounds() {
        // A new RectF on every call, so callers may change it freely.
        return new RectF(getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so the null check and the four reads use the same array.
        float[] edges = values;
        // For example, values {10, 20, 110, 70} draws a 100 x 50 oval whatever the bounds are.
        canvas.drawOval(edges != null ? new RectF(edges[0], edges[1], edges[2], edges[3]) : computeBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the area outside the oval is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
