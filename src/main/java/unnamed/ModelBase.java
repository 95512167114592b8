/*
 * Holds an optional coroutine scope, and ends it when the model is cleared.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** A view model: kept in its activity's store across recreations, cleared when the activity finishes. */
public abstract class ModelBase {
    /** The model's coroutine scope, made by CoroutineUtils.scopeOf on first use. */
    CoroutineScope scope;

    /** Hook for subclasses, called once the model's scope is cancelled. */
    public void onCleared() {
    }

    final void clear() {
        CoroutineScope current;
        // The scope is read under this object's monitor and cancelled outside it, so cancellation
        // never runs while the lock is held.
        synchronized (this) {
            current = scope;
        }
        if (current != null) {
            CoroutineScopeKt.cancel(current, null);
        }
        // onCleared runs even when no scope was ever made.
        onCleared();
    }
}
