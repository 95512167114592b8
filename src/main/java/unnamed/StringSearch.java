/*
 * Substring search: String.indexOf when matching exactly, and a regionMatches scan when ignoring
 * case.
 */
package unnamed;

public final class StringSearch {
    private StringSearch() {}

    /** The first index at or after from where needle occurs in text, or -1. */
    public static int indexOf(CharSequence text, String needle, int from, boolean ignoreCase) {
        String s = text.toString();
        if (!ignoreCase) {
            return s.indexOf(needle, from);
        }
        // A negative from starts at 0; positions past length minus needle length cannot hold a
        // match.
        for (int i = Math.max(from, 0); i <= s.length() - needle.length(); i++) {
            if (s.regionMatches(true, i, needle, 0, needle.length())) {
                return i;
            }
        }
        return -1;
    }
}
