/*
 * Four preallocated 1000-byte transmit frames, shared by reference with every reader.
 */
package unnamed;

// The 4 transmit frames (PCM 16-bit mono, 1000 bytes each: a sent packet carries the frame at offset 24 of 1024 bytes).
public final class TxBuffers {
    public static final byte[][] frames = new byte[4][1000];
}
