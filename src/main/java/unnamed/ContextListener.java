/*
 * Restores the action bar's hidden state on a new activity instance. BaseActivity calls
 * onContextAvailable after restoring the saved-state store, and this takes the bundle kept under
 * the appcompat key.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/** Told when the activity has its context (start of onCreate): applies the state AppCompatSavedState saved. */
public final class ContextListener {
    private final BaseActivity activity;

    public ContextListener(BaseActivity activity) {
        this.activity = activity;
    }

    void onContextAvailable(Context context) {
        Bundle state = ((SavedStateStore) activity.savedStateController.registry).consumeRestoredState("androidx:appcompat");
        // No bundle on a first start, or a false flag, leaves the bar as it is.
        if (state != null && state.getBoolean(AppCompatSavedState.HIDDEN)) {
            ActionBarController bar = activity.getActionBarController();
            // Set before hiding, because updateVisibility does not record the state itself.
            bar.hidden = true;
            bar.updateVisibility(false);
        }
    }
}
