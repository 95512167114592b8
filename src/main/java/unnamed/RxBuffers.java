/*
 * Four preallocated 1000-byte frames that every reader and writer share by reference.
 */
package unnamed;

// The 4 receive frames (PCM 16-bit mono) that RadioNetwork.receiveLoop fills and ScreenLockFlags plays.
public final class RxBuffers {
    public static final byte[][] frames = new byte[4][1000];
}
