/*
 * Encodes a number as two display bytes, reusing one byte stream for every call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

// What TransferThread writes to the LED display: one byte per digit, its 7-segment pattern
// (bit 0 = segment a .. bit 6 = segment g, bit 7 = the decimal point)
public final class ByteSink extends ByteArrayOutputStream {
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    // Holds the two digits of value (0..99), the point lit on the last one when point is set
    public byte[] digits(int value, boolean point) {
        // Empties the stream, so each call returns exactly two bytes.
        reset();
        // % 10 keeps only the last two digits, so 123 shows as 23. For example, 47 with point set
        // gives SEGMENTS[4], then SEGMENTS[7] | 0x80.
        write(SEGMENTS[value / 10 % 10]);
        write(SEGMENTS[value % 10] | (point ? 0x80 : 0));
        return toByteArray();
    }
}
