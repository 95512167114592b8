/*
 * Rebuilds the parts of an AppCompat-style host on a plain Activity. onCreate first restores saved
 * state, then tells each context listener, then calls the platform. Every lifecycle callback
 * mirrors its step into lifecycleRegistry, moving up after the platform call and down before it.
 * View models live in a map that onRetainNonConfigurationInstance passes to the next instance, and
 * they are cleared only when the activity is really finishing. Permission results are offered to
 * the result registry before the platform sees them.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity host MainActivity builds on (what it uses of an AppCompatActivity): saved state,
 * context listeners, result registry, lifecycle, view-model store and action bar.
 */
public abstract class BaseActivity extends Activity {
    /** Holds the saved-state registry. */
    public static final class SavedStateController {
        public final SavedStateStore registry = new SavedStateStore();
    }

    public final SavedStateController savedStateController = new SavedStateController();
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry();
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    /**
     * Listeners must be added before onCreate, since they are told only once, there.
     */
    private final ArrayList<ContextListener> contextListeners = new ArrayList<>();
    private HashMap<String, ModelBase> modelStore;
    private ActionBarController actionBarController;

    public void addContextListener(ContextListener listener) {
        contextListeners.add(listener);
    }

    public ActionBarController getActionBarController() {
        // Created on first use; from then on every caller shares the one controller.
        if (actionBarController == null) {
            actionBarController = new ActionBarController(this);
        }
        return actionBarController;
    }

    /** The view models of this activity, handed over to the next instance on a recreation. */
    @SuppressWarnings("unchecked")
    HashMap<String, ModelBase> getModelStore() {
        if (modelStore == null) {
            // The previous instance's map when this is a recreation, and null on a first start.
            modelStore = (HashMap<String, ModelBase>) getLastNonConfigurationInstance();
            if (modelStore == null) {
                modelStore = new HashMap<>();
            }
        }
        return modelStore;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return getModelStore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SavedStateStore store = savedStateController.registry;
        // Restores before the listeners run, because ContextListener consumes the restored state.
        store.performRestore(savedInstanceState);
        // Listeners run before super.onCreate; any listener added after this loop is never told.
        for (ContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        // Taken now: the previous instance's store is only handed over until the first resume.
        getModelStore();
        lifecycleRegistry.moveTo(LifecycleState.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After the platform call, so observers reach STARTED only once the activity has started.
        lifecycleRegistry.moveTo(LifecycleState.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.moveTo(LifecycleState.RESUMED);
    }

    @Override
    protected void onPause() {
        // Before the platform call, mirroring onResume, so observers leave RESUMED while the
        // activity is still resumed.
        lifecycleRegistry.moveTo(LifecycleState.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.moveTo(LifecycleState.CREATED);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After super, so the registry's bundles go into the same outState the platform has
        // already filled.
        savedStateController.registry.performSave(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes unknown to the registry, such as ones the app requested itself, go on to the
        // platform.
        if (!activityResultRegistry.dispatchResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A finishing activity clears its view models; a recreated one leaves them to the next instance. */
    @Override
    protected void onDestroy() {
        lifecycleRegistry.moveTo(LifecycleState.DESTROYED);
        super.onDestroy();
        // A configuration change does not finish the activity, so the models survive for the next
        // instance through onRetainNonConfigurationInstance.
        if (isFinishing()) {
            // onCreate has already set modelStore, so it is not null here.
            for (ModelBase model : modelStore.values()) {
                model.clear();
            }
            modelStore.clear();
        }
    }
}
