/*
 * Acts as a saved-state provider: on save it writes the action bar controller's hidden flag into a
 * fresh Bundle under HIDDEN, and ContextListener reads it back from the restored state. The flag
 * is read at save time, so it reflects whatever was last recorded.
 */
package unnamed;

import android.os.Bundle;

/** Saves whether the activity's action bar was hidden; ContextListener restores it in the next instance. */
public final class AppCompatSavedState implements SavedStateStore.Provider {
    /**
     * ContextListener reads the flag with this same constant, so both sides always agree on the
     * key.
     */
    static final String HIDDEN = "actionBarHidden";
    private final BaseActivity activity;

    public AppCompatSavedState(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putBoolean(HIDDEN, activity.getActionBarController().hidden);
        return state;
    }
}
