/*
 * Wraps a native encoder handle made with 32000 Hz, one channel and a maxFrameSize of 2048. A zero
 * handle makes construction fail with a NullPointerException. close frees the handle only when it
 * is nonzero and then zeroes it, so repeated close calls free it once.
 */
package eu.elrodex.kopus;

import unnamed.Logger;
import unnamed.NativeLibrary;

public final class OpusEncoder implements AutoCloseable {

    public long handle;

    public OpusEncoder() {
        NativeLibrary.load();

        handle = nativeCreate(32000, 1, 2048);
        if (handle == 0) {
            Logger.error("nativeCreate failed");
            throw null;
        }
    }

    @Override
    public void close() {
        if (handle != 0) {
            nativeDestroy(handle);
            handle = 0;
        }
    }

    private final native long nativeCreate(int sampleRate, int channels, int maxFrameSize);

    private final native void nativeDestroy(long handle);
}
