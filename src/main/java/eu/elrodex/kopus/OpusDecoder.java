/*
 * Wraps a native decoder handle made for 48000 Hz and one channel. The constructor loads the
 * native library first and fails with a NullPointerException if the handle is 0. close frees the
 * handle and zeroes it.
 */
package eu.elrodex.kopus;

import unnamed.Logger;
import unnamed.NativeLibrary;

public final class OpusDecoder implements AutoCloseable{
    public long handle;

    public OpusDecoder() {
        NativeLibrary.load();

        handle = nativeCreate(48000, 1);
        if (handle == 0) {
            Logger.error("Opus decoder create failed");
            throw null;
        }
    }

    @Override
    public final void close() {
        nativeDestroy(handle);
        handle = 0;
    }

    private final native long nativeCreate(int sampleRate, int channels);

    private final native void nativeDestroy(long handle);
}
