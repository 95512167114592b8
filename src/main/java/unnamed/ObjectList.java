/*
 * Starts with 16 slots; the slots from index size upward are unused.
 */
package unnamed;

/** A growable list: its first size slots of values hold the items. */
public final class ObjectList {
    public Object[] values = new Object[16];
    public int size;
}
