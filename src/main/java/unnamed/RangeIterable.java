/*
 * Holds a DelimitedRanges and wraps it anew on each iterator() call, so iterators are independent
 * and the ranges can be walked more than once.
 */
package unnamed;

import java.util.Iterator;

/** The ranges of a DelimitedRanges as an Iterable; each iterator() walks them afresh. */
public final class RangeIterable implements Iterable {
    public final DelimitedRanges ranges;

    public RangeIterable(DelimitedRanges ranges) {
        this.ranges = ranges;
    }

    @Override
    public Iterator iterator() {
        return new RangeIterator(new RegexMatchIterator(ranges));
    }
}
