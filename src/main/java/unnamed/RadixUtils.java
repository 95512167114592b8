/*
 * Rejects any radix outside Character.MIN_RADIX..MAX_RADIX, such as 1 or 37, with
 * IllegalArgumentException; values inside the range return quietly.
 */
package unnamed;

public final class RadixUtils {
    // A radix that Integer.toString and Character.digit accept: 2..36
    public static void checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
    }
}
