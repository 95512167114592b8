/*
 * Maps string keys to request codes in both directions, so that a permission result arriving with
 * only a number can be routed back to its key's callback. Codes are handed out from nextRc upward,
 * one per new key. unregister drops both directions, the key's callback and its lifecycle record.
 * Results whose code is not in the map are left to the caller.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The activity's result keys, their request codes, and the callbacks live while started. */
public final class ActivityResultRegistry {
    public final LinkedHashMap<String, ResultRecord> keyToLifecycleContainers = new LinkedHashMap<>();
    final HashMap<String, RegistrationObserver> keyToCallback = new HashMap<>();
    private final HashMap<String, Integer> keyToRc = new HashMap<>();
    private final HashMap<Integer, String> rcToKey = new HashMap<>();
    /**
     * The first key registered gets 65536, the next 65537, and so on; a code is never handed out
     * again after unregister.
     */
    private int nextRc = 0x10000;

    /** Gives the key a request code of its own, above the codes the app uses itself. */
    public void registerKey(String key) {
        // A key that is already registered keeps its first code, so repeated calls have no effect.
        if (!keyToRc.containsKey(key)) {
            keyToRc.put(key, nextRc);
            rcToKey.put(nextRc++, key);
        }
    }

    void unregister(String key) {
        Integer rc = keyToRc.remove(key);
        if (rc != null) {
            rcToKey.remove(rc);
        }
        keyToCallback.remove(key);
        ResultRecord record = keyToLifecycleContainers.remove(key);
        if (record != null) {
            record.clearObservers();
        }
    }

    /** Hands a result to its key's live callback; false when the code is not one of this registry's. */
    boolean dispatchResult(int requestCode, int[] grantResults) {
        String key = rcToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        RegistrationObserver observer = keyToCallback.get(key);
        // A code of this registry with no live callback is consumed without delivery: true is
        // still returned, so the caller does not pass it on.
        if (observer != null) {
            // The contract turns the raw grant results into the value the callback takes.
            observer.callback.accept(observer.contract.parseResult(grantResults));
        }
        return true;
    }
}
