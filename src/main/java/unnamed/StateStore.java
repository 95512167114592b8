/*
 * Keeps the given Map by reference, so later changes to the map show through entries.
 */
package unnamed;

import java.util.Map;

/** The saved values of a state, by key. */
public final class StateStore {
    public final Map entries;

    public StateStore(Map entries) {
        this.entries = entries;
    }
}
