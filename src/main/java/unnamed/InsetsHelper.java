/*
 * Holds one static call that sets how a window's system bars behave while they are hidden.
 */
package unnamed;

import android.view.WindowInsetsController;

public final class InsetsHelper {
    private InsetsHelper() {}

    /** Hidden system bars come back for a moment when the user swipes from the screen edge. */
    public static void configureInsets(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
