/*
 * Holds an int sequence that is read by position.
 */
package unnamed;

/** A sequence of keys, e.g. the code points of an emoji sequence; key(i) is the i-th one. */
public final class Route {
    private final int[] keys;

    public Route(int... keys) {
        this.keys = keys;
    }

    /**
     * An out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public int key(int index) {
        return keys[index];
    }
}
