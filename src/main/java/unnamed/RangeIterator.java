/*
 * Passes hasNext and next straight to a RegexMatchIterator and only adapts it to the raw Iterator
 * type; remove keeps Iterator's default, which throws.
 */
package unnamed;

import java.util.Iterator;

/** Walks the ranges of a split; each is an IndexRange. */
public final class RangeIterator implements Iterator {
    private final RegexMatchIterator spans;

    public RangeIterator(RegexMatchIterator spans) {
        this.spans = spans;
    }

    @Override
    public boolean hasNext() {
        return spans.hasNext();
    }

    @Override
    public Object next() {
        return spans.next();
    }
}
