/*
 * Two final untyped references; readers cast each one to the type that was stored.
 */
package unnamed;

/** Two values: a map entry's key and value, or a match's index and length. */
public final class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
