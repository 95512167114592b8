/*
 * Exposes the same four receive arrays as RxBuffers.frames, not copies.
 */
package unnamed;

// The receive frames under the name RadioUsbUtils.updatePeaks reads.
public final class RxAudioBuffers {
    public static final byte[][] buffers = RxBuffers.frames;
}
