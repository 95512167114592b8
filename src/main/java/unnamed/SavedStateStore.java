/*
 * Keeps named state providers and the nested bundle restored from the previous instance.
 * performRestore must run first for consumeRestoredState to find anything. performSave layers each
 * provider's fresh bundle over the restored entries that are left and stores the whole under one
 * key.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;

/** The providers of saved state, each under its key of the activity's saved-instance bundle. */
public final class SavedStateStore {
    /** A part of the activity that saves its own state. */
    public interface Provider {
        Bundle saveState();
    }

    private static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    private final LinkedHashMap<String, Provider> providers = new LinkedHashMap<>();
    private Bundle restored;

    public void registerProvider(String key, Provider provider) {
        providers.put(key, provider);
    }

    /** The state saved under the key by the previous instance, handed out once. */
    public Bundle consumeRestoredState(String key) {
        if (restored == null) {
            return null;
        }
        Bundle state = restored.getBundle(key);
        // Removing the key makes a second call for it return null.
        restored.remove(key);
        return state;
    }

    void performRestore(Bundle savedInstanceState) {
        restored = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY);
    }

    void performSave(Bundle outState) {
        Bundle all = new Bundle();
        if (restored != null) {
            // Restored entries nobody consumed are carried into the next save; a provider
            // registered under the same key replaces them.
            all.putAll(restored);
        }
        for (java.util.Map.Entry<String, Provider> entry : providers.entrySet()) {
            all.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(KEY, all);
    }
}
