/*
 * Holds an immutable snapshot of one back-gesture step, plus a helper that reads the frame time of
 * a platform BackEvent.
 */
package unnamed;

import android.window.BackEvent;

/** One step of a back gesture: the edge swiped from, its progress 0..1, the touch point and time. */
public final class BackGesture {
    public final int swipeEdge;
    public final float progress;
    public final float touchX;
    public final float touchY;
    public final long frameTimeMillis;

    public BackGesture(int swipeEdge, float progress, float touchX, float touchY, long frameTimeMillis) {
        this.swipeEdge = swipeEdge;
        this.progress = progress;
        this.touchX = touchX;
        this.touchY = touchY;
        this.frameTimeMillis = frameTimeMillis;
    }

    /** BackEvent.getFrameTimeMillis() (API 36), reached by reflection since the build is against API 35. */
    public static long frameTimeMillis(BackEvent backEvent) {
        try {
            // The method is looked up by name on each call; invoke returns a boxed Long, which is
            // unboxed here.
            return (Long) BackEvent.class.getMethod("getFrameTimeMillis").invoke(backEvent);
        } catch (ReflectiveOperationException e) {
            // Where the method does not exist, getMethod throws NoSuchMethodException, raised here
            // as IllegalStateException, so callers must only use this where the method is present.
            throw new IllegalStateException(e);
        }
    }
}
