/*
 * Only stores the input and the finder; the ranges are worked out by whatever iterates it.
 */
package unnamed;

/**
 * The parts of input between the matches that nextMatchFinder finds, as index ranges; iterated by
 * RegexMatchIterator.
 */
public class SplitSequence {
    public final CharSequence input;
    public final MatchFinder nextMatchFinder;

    public SplitSequence(CharSequence input, MatchFinder nextMatchFinder) {
        this.input = input;
        this.nextMatchFinder = nextMatchFinder;
    }
}
