/*
 * Steps through the five ring screens via ScreenRegistry, and holds the arrow files and the area
 * they were last drawn over.
 */
package unnamed;

import android.graphics.Rect;

import java.io.File;

/** Screen navigation: the user's screens 0..4 in a ring; a locked screen (5..9) stays. */
public final class FrameSync {
    /** The group picture that the arrows were last drawn over. */
    public static final Rect bounds = new Rect();
    public static volatile File leftArrowFile;
    public static volatile File rightArrowFile;

    public static void previous() {
        int screen = ScreenRegistry.statusScreen;
        // Screens 5 and above are left as they are.
        if (screen < 5) {
            // Adding 4 modulo 5 steps back without a negative remainder: screen 0 gives 4, and
            // screen 3 gives 2.
            ScreenRegistry.instance.setScreen((screen + 4) % 5);
        }
    }

    public static void next() {
        int screen = ScreenRegistry.statusScreen;
        if (screen < 5) {
            ScreenRegistry.instance.setScreen((screen + 1) % 5);
        }
    }
}
