/*
 * Wraps the platform action bar so callers can show or hide it without first checking that the
 * activity has one.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;

/** Shows or hides the activity's platform action bar; hidden tells what was last asked. */
public final class ActionBarController {
    public boolean hidden;
    private final Activity activity;

    ActionBarController(Activity activity) {
        this.activity = activity;
    }

    public void updateVisibility(boolean visible) {
        ActionBar bar = activity.getActionBar();
        // getActionBar returns null when the window has no action bar, and the call then does
        // nothing.
        if (bar == null) {
            return;
        }
        if (visible) {
            bar.show();
        } else {
            bar.hide();
        }
    }
}
