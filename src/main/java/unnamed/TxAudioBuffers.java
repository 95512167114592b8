/*
 * Exposes the same four transmit arrays as TxBuffers.frames, not copies.
 */
package unnamed;

// The transmit frames under the name RadioUsbUtils.updatePeaks reads.
public final class TxAudioBuffers {
    public static final byte[][] buffers = TxBuffers.frames;
}
