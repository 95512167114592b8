/*
 * Declared in order, so DESTROYED has the lowest ordinal and RESUMED the highest.
 */
package unnamed;

/** The states of the activity's lifecycle, in order. */
public enum LifecycleState {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
