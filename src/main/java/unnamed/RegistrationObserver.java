/*
 * A lifecycle observer tied to one registry key. On STARTED it puts itself into the registry's
 * callback map under that key, on CREATED it removes that entry, and on DESTROYED it unregisters
 * the key. Results can reach the callback only while the entry is present.
 */
package unnamed;

import java.util.function.Consumer;

/** Makes a registered key's callback live while the owner is started, and drops the key on destroy. */
public final class RegistrationObserver implements Consumer<LifecycleState> {
    private final ActivityResultRegistry registry;
    private final String key;
    final Consumer<Object> callback;
    final ResultContract contract;

    public RegistrationObserver(ActivityResultRegistry registry, String key, Consumer<Object> callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void accept(LifecycleState state) {
        if (state == LifecycleState.STARTED) {
            registry.keyToCallback.put(key, this);
        } else if (state == LifecycleState.CREATED) {
            registry.keyToCallback.remove(key);
        } else if (state == LifecycleState.DESTROYED) {
            // Any other state, such as RESUMED, leaves the map unchanged.
            registry.unregister(key);
        }
    }
}
