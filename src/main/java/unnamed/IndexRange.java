/*
 * Adds nothing to IndexProgression except a separate type for ranges.
 */
package unnamed;

/** A run of indices, first..last (empty when last < first), such as one part of a split text. */
public class IndexRange extends IndexProgression {
    public IndexRange(int first, int last, int step) {
        super(first, last, step);
    }
}
