/*
 * An immutable carrier of a single flag, set once in the constructor; it has no other state.
 */
package unnamed;

/** A change of multi-window mode: whether the activity is now in it. */
public final class MultiWindowModeInfo {
    public final boolean isInMultiWindowMode;

    public MultiWindowModeInfo(boolean isInMultiWindowMode) {
        this.isInMultiWindowMode = isInMultiWindowMode;
    }
}
