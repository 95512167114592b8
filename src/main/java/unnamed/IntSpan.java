/*
 * A concrete IndexRange; the shared EMPTY has first 1 and last 0, so it contains no index.
 */
package unnamed;

/** The indices first..last of one part of a split (empty when last < first). */
public final class IntSpan extends IndexRange {
    public static final IntSpan EMPTY = new IntSpan(1, 0, 1);

    public IntSpan(int first, int last, int step) {
        super(first, last, step);
    }
}
