/*
 * Groups a host's children in one Store, whose list keeps them in insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Manages the child components of a host; store holds them. */
public final class ChildManager {
    public final Store store = new Store();

    /** The children, in the order they were added. */
    public static final class Store {
        private final List<Object> children = new ArrayList<>();

        /** The live list of children. */
        public List<Object> getAll() {
            // Returns the list itself, not a copy, so changes made through it change the store,
            // and there is no locking.
            return children;
        }
    }
}
