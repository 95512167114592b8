/*
 * Implements MatchFinder over a list of delimiter strings by searching for each one and keeping
 * the leftmost hit.
 */
package unnamed;

import java.util.List;

/**
 * Finds the earliest of the delimiters at or after a position (the first listed one on a tie):
 * ValuePair(index, delimiter length). An empty delimiter matches at every position.
 */
public final class DelimiterMatcher implements MatchFinder {
    public final List<String> delimiters;

    public DelimiterMatcher(List<String> delimiters) {
        this.delimiters = delimiters;
    }

    @Override
    public ValuePair find(CharSequence input, int start) {
        int best = -1;
        String found = null;
        for (String delimiter : delimiters) {
            int index = StringSearch.indexOf(input, delimiter, start, false);
            // Strict less-than keeps the earlier-listed delimiter on a tie. For example, "," and
            // ";" in "a;b,c" from 0 are found at 3 and 1, giving ValuePair(1, 1).
            if (index != -1 && (best == -1 || index < best)) {
                best = index;
                found = delimiter;
            }
        }
        // Null when no delimiter occurs at or after start.
        return found == null ? null : new ValuePair(best, found.length());
    }
}
