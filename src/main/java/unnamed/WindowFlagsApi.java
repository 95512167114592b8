/*
 * Two static helpers, each given the window and whether its decor fits; callers pick one by API
 * level.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/**
 * The newer paths of RadioNetwork.setDecorFitsSystemWindows, which below API 30 clears (true) or sets
 * (false) the layout flags that let the content run under the system bars: here the window itself
 * is told whether its decor fits the system windows.
 */
public final class WindowFlagsApi {
    private WindowFlagsApi() {}

    public static void setFlagsApi35(Window window, boolean fits) {
        // Only the window call; the visibility flags are left untouched.
        window.setDecorFitsSystemWindows(fits);
    }

    /** API 30..34 also keep the layout-stable flag in step, as the older path does. */
    public static void setFlagsApi30(Window window, boolean fits) {
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Fitting clears SYSTEM_UI_FLAG_LAYOUT_STABLE and not fitting sets it; every other
        // visibility bit stays as read.
        decorView.setSystemUiVisibility(fits ? flags & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE : flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setDecorFitsSystemWindows(fits);
    }
}
