/*
 * A mutable holder whose store is null until it is assigned.
 */
package unnamed;

/** A component's saved state, kept in store. */
public final class StateHandle {
    public StateStore store;
}
