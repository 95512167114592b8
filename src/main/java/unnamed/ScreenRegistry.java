/*
 * Holds the current screen and radio state in volatile fields, read across threads, and draws the
 * button for the state; signal and show both end in dispatch.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** The screen ConnectionLoop draws and the radio state (0 off, 1 receive, 2 transmit) with its button. */
public final class ScreenRegistry {
    public static final ScreenRegistry instance = new ScreenRegistry();
    /** 0..4 the user's screens (DPAD left/right), 5..9 the locked screens. */
    public static volatile int statusScreen;

    private volatile int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setScreen(int screen) {
        statusScreen = screen;
    }

    /** Switches to the state and shows it. */
    public void signal(int state) {
        setState(state);
        dispatch(ImageCache.instance);
    }

    /** Draws the button of the current state above the channel number. */
    public void dispatch(ImageCache cache) {
        int current = state;
        Bitmap button = cache.get(current == 2 ? "btn_TX.webp" : current == 1 ? "btn_RX.webp" : "btn_OFF.webp");
        // A bitmap the cache lacks is skipped without drawing anything.
        if (button != null) {
            ImageRenderer.drawBitmap(button, 1000, 330, 1.0f);
        }
    }

    /** Over the group picture: the screen arrows in its bottom corners, and the state button. */
    public static void show(Rect group) {
        if (group == null) {
            return;
        }
        // set copies the coordinates into the shared FrameSync Rect.
        FrameSync.bounds.set(group);
        Rect left = ImageRenderer.drawFile(FrameSync.leftArrowFile, group.left + 10, group.bottom - 210, 1.0f);
        // The right arrow is placed using the left arrow's width, so both sit 10 px in from their
        // edges when they are equally wide; if the left draw returns null, the width is 0.
        int width = left == null ? 0 : left.width();
        ImageRenderer.drawFile(FrameSync.rightArrowFile, group.right - 10 - width, group.bottom - 210, 1.0f);
        instance.dispatch(ImageCache.instance);
    }
}
