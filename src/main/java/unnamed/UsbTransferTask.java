/*
 * Each round writes the probe pattern out, reads back for at most 100 ms, and counts the button as
 * held when the reply contains the pattern. Only changes of the held state are posted to the main
 * thread. Press and release therefore alternate there and touch the shared radio state and audio
 * thread on that thread alone.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Handler;
import android.os.Looper;

// The push-to-talk button on a USB serial adapter (CP21xx, FTDI, PL2303, CH340): the button joins
// the adapter's TX to its RX, so while it is held the pattern written to the bulk OUT endpoint comes
// back on the bulk IN endpoint. A press transmits and a release goes back to receive, as the Enter
// key does in MainActivity.dispatchKeyEvent, run on the main thread as a key is. Loops while
// RadioNetwork.running.
public final class UsbTransferTask implements Runnable {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint inEndpoint;
    private final UsbEndpoint outEndpoint;
    private final byte[] txPattern;
    private final byte[] rxPattern;

    public UsbTransferTask(UsbDeviceConnection connection, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint,
                           byte[] txPattern, byte[] rxPattern) {
        this.connection = connection;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
        this.txPattern = txPattern;
        this.rxPattern = rxPattern;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        // One max-packet buffer is reused every round; only its first n bytes count.
        byte[] received = new byte[inEndpoint.getMaxPacketSize()];
        boolean pressed = false;
        try {
            while (RadioNetwork.running) {
                connection.bulkTransfer(outEndpoint, txPattern, txPattern.length, 100);
                // n is negative when the read fails or times out, which contains treats as no
                // match, so a read error counts as released.
                int n = connection.bulkTransfer(inEndpoint, received, received.length, 100);
                boolean held = contains(received, n, rxPattern);
                // Posting only on a change means a held button yields one press, not one per
                // round.
                if (held != pressed) {
                    pressed = held;
                    main.post(held ? UsbTransferTask::press : UsbTransferTask::release);
                }
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // stopped
        }
        // The button is gone with its loop: a held one is released
        if (pressed) {
            main.post(UsbTransferTask::release);
        }
    }

    // Whether the first n bytes of data hold pattern (the adapter may add bytes of its own)
    private static boolean contains(byte[] data, int n, byte[] pattern) {
        // When n is below the pattern length, including a negative n, the loop never runs and the
        // result is false.
        for (int start = 0; start + pattern.length <= n; start++) {
            int i = 0;
            while (i < pattern.length && data[start + i] == pattern[i]) {
                i++;
            }
            if (i == pattern.length) {
                return true;
            }
        }
        return false;
    }

    // Enter down: transmit on the chosen channel
    private static void press() {
        ScreenRegistry manager = ScreenRegistry.instance;
        // Ignored when already transmitting or while status is 0, which TouchHandler sets for
        // channel 30000.
        if (manager.getState() != 2 && UsbDriverSetup.status != 0) {
            manager.setState(2);
            Thread audioThreadRef = AudioThread.current;
            // Reuses a live audio thread rather than starting a second one; a dead or absent
            // thread is replaced.
            if (audioThreadRef == null || !audioThreadRef.isAlive()) {
                audioThreadRef = new AudioThread();
                AudioThread.current = audioThreadRef;
                audioThreadRef.start();
            }
            manager.dispatch(ImageCache.instance);
        }
    }

    // Enter up: back to receive
    private static void release() {
        ScreenRegistry manager = ScreenRegistry.instance;
        // Only leaves transmit; a release in state 0 or 1 changes nothing.
        if (manager.getState() == 2) {
            manager.setState(1);
            manager.dispatch(ImageCache.instance);
        }
    }
}
