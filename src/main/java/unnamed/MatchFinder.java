/*
 * One method; implementations search input from start and report a match, or null.
 */
package unnamed;

/** Finds the next match in input at or after start: ValuePair(index, length), or null for none. */
public interface MatchFinder {
    ValuePair find(CharSequence input, int start);
}
