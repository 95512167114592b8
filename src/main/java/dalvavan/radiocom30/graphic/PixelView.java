/*
 * Copies a shared offscreen bitmap onto the screen. Drawing code renders into the static canvas
 * and bitmap while holding lock, and onDraw takes the same lock to stretch the whole bitmap over
 * the view, so a frame is never shown half drawn. While animating is true, frameCallback
 * invalidates the view on every display frame and posts itself again; once animating turns false
 * the chain stops and must be posted again to restart.
 */
package dalvavan.radiocom30.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

/**
 * Shows the app's one offscreen screen (1920 x 1080, drawn by the screens under {@link #lock})
 * scaled into the view, once per frame while animating.
 */
public final class PixelView extends View {
    public static final float MICRODEV_SCREEN_WIDTH = 1920f;
    public static final int MICRODEV_SCREEN_HEIGTH = 1080;
    public static final Object lock = new Object();
    /** Both null until MainTask(1) sets them up; the screens skip drawing until then. */
    public static Bitmap bitmap;
    public static Canvas canvas;
    /** The screen's size as the drawing code reads it (canvas coordinates). */
    public static int height;
    public static float layoutWidth;
    public static int mirrorWidth;
    public static volatile boolean animating;
    /** The view that shows the canvas, for sync(). */
    public static volatile PixelView shown;

    private final Rect target = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            invalidate();
            // Checked after invalidating, so clearing animating still gives one last redraw.
            if (animating) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public PixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        synchronized (lock) {
            if (bitmap != null) {
                // The target is the whole view, so the 1920 x 1080 image is stretched to the
                // view's shape rather than letterboxed. For example, a 2400 x 1080 view widens it
                // 1.25 times horizontally only.
                target.set(0, 0, getWidth(), getHeight());
                // A null source rectangle takes the whole bitmap; the paint's FILTER_BITMAP_FLAG
                // smooths the scaling.
                viewCanvas.drawBitmap(bitmap, null, target, paint);
            }
        }
    }
}
