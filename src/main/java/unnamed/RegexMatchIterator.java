/*
 * Splits an input into the spans that lie between matches of a SplitSequence's finder. state is -1
 * when the next span is not yet computed, 1 when nextMatch holds it and 0 when iteration is done.
 * hasNext and next call computeNext lazily, and next resets state to -1. segmentStart marks where
 * the current span begins and searchPos where the finder resumes, and searchPos becomes -1 once
 * the last span is produced.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RegexMatchIterator implements Iterator, MappedMarker {
    public IntSpan nextMatch;
    public final SplitSequence matcherState;
    public int state;
    public int segmentStart;
    public int searchPos;

    public RegexMatchIterator(SplitSequence sequence) {
        this.matcherState = sequence;
        state = -1;
        searchPos = segmentStart = UsbDriverSetup.coerceInRange(0, sequence.input.length());
    }

    /**
     * Example: for "a,b" with a one-character match at 1, the first span is 0 to 0 and both
     * positions move to 2. The finder then finds nothing, so the tail span 2 to 2 is produced and
     * the following call ends iteration.
     */
    public final void computeNext() {
        SplitSequence sequence = this.matcherState;
        CharSequence input = sequence.input;
        int position = this.searchPos;
        if (position < 0) {
            this.state = 0;
            this.nextMatch = null;
            return;
        }
        // Reached after an empty match at the very end has advanced searchPos past the input; the
        // remaining tail becomes the last span.
        if (position > input.length()) {
            this.nextMatch = new IntSpan(this.segmentStart, input.length() - 1, 1);
            this.searchPos = -1;
        } else {
            ValuePair match = sequence.nextMatchFinder.find(input, this.searchPos);
            if (match == null) {
                this.nextMatch = new IntSpan(this.segmentStart, input.length() - 1, 1);
                this.searchPos = -1;
            } else {
                int matchIndex = ((Number) match.first).intValue();
                int matchLength = ((Number) match.second).intValue();
                int start = this.segmentStart;
                this.nextMatch = matchIndex <= Integer.MIN_VALUE ? IntSpan.EMPTY : new IntSpan(start, matchIndex - 1, 1);
                // an empty match advances by one character so the search cannot stall
                this.searchPos = (this.segmentStart = matchIndex + matchLength) + (matchLength == 0 ? 1 : 0);
            }
        }
        this.state = 1;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (state == -1) {
            computeNext();
        }
        return state == 1;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (state == -1) {
            computeNext();
        }
        if (state == 0) {
            // Calling next past the end throws instead of returning null.
            throw new NoSuchElementException();
        }
        IntSpan current = nextMatch;
        current.getClass();
        nextMatch = null;
        state = -1;
        return current;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
