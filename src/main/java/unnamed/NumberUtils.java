/*
 * A single clamp helper: atMost(7, 5) gives 5, and atMost(3, 5) gives 3.
 */
package unnamed;

public final class NumberUtils {
    private NumberUtils() {}

    /** value, or max when value is greater. */
    public static int atMost(int value, int max) {
        return Math.min(value, max);
    }
}
