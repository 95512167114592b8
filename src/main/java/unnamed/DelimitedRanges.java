/*
 * Extends SplitSequence, which walks the text with the given matcher, with a tag byte that tells
 * what kind of split produced the ranges.
 */
package unnamed;

/** The index ranges of text between its delimiters. kind is the tag of the split (0: plain). */
public final class DelimitedRanges extends SplitSequence {
    public final byte kind;

    public DelimitedRanges(CharSequence text, DelimiterMatcher matcher, byte kind) {
        super(text, matcher);
        this.kind = kind;
    }
}
