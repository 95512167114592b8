/*
 * Polls every 100 ms, rebuilding the display value from the shared port and radio state. It writes
 * a report only when the value differs from the last one confirmed, so an unchanged value costs no
 * USB traffic. Both holders are updated only after a full-length write.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

// The 7-segment LED display loop: shows the channel (port 30000 + n) on the display's two digits,
// the point lit while transmitting, writing each new value to the display's interrupt OUT endpoint.
// latestUserAction is the value last shown (20 at the start: none yet), numberOfValues the count of
// values shown. Runs until interrupted (the device is detached).
public final class TransferThread implements Runnable {
    private final IntHolder latestUserAction;
    private final ByteSink sink;
    private final IntHolder numberOfValues;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpoint;

    public TransferThread(IntHolder latestUserAction, ByteSink sink, IntHolder numberOfValues,
                          UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.latestUserAction = latestUserAction;
        this.sink = sink;
        this.numberOfValues = numberOfValues;
        this.connection = connection;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                boolean transmitting = ScreenRegistry.instance.getState() == 2;
                // The value is the channel plus 100 while transmitting. For example, port 30007
                // while transmitting gives 107, and value % 100 then sends 7 with the point flag;
                // toggling transmit alone changes the value and forces a write.
                int value = (RadioNetwork.port - 30000) + (transmitting ? 100 : 0);
                if (value != latestUserAction.value) {
                    byte[] report = sink.digits(value % 100, transmitting);
                    // A failed write is tried again on the next round
                    if (connection.bulkTransfer(endpoint, report, report.length, 1000) == report.length) {
                        latestUserAction.value = value;
                        numberOfValues.value++;
                    }
                }
                // An interrupt during sleep raises InterruptedException and ends the loop; an
                // interrupt at any other moment is seen by the while test.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // detached
        }
    }
}
