/*
 * Polls the link bit every half second and appends a line to the shared log only when the reading
 * changes.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

// Watches the ASIX Ethernet adapter's link while RadioNetwork.connected: polls the PHY status
// register (BMSR, bit 2 = link up) and logs each change to UsbDriverSetup.log (screen 3).
public final class DeviceMonitorTask implements Runnable {
    private final UsbDeviceConnection connection;
    private final UsbDevice device;

    // kind is the task's tag at its one call site (3: the link watch); there is no other kind
    public DeviceMonitorTask(UsbDeviceConnection connection, UsbDevice device, byte kind) {
        this.connection = connection;
        this.device = device;
    }

    @Override
    public void run() {
        // -2 matches no possible reading, so the first poll always logs.
        int last = -2;
        try {
            while (RadioNetwork.connected) {
                int status = PvPItem.readMMDRegister(connection, 0x0001);
                // A negative result means the register read failed and maps to -1. Otherwise, for
                // example, status 0x0004 gives (4 >> 2) & 1 = 1, link up.
                int link = status < 0 ? -1 : (status >> 2) & 1;
                if (link != last) {
                    last = link;
                    // The log string is replaced with a longer copy; the new line holds the device
                    // name and one of three messages: link up, link down, or no answer.
                    UsbDriverSetup.log = UsbDriverSetup.log.concat(device.getDeviceName()
                            + (link == 1 ? " : lien Ethernet établi\n" : link == 0 ? " : lien Ethernet perdu\n" : " : PHY sans réponse\n"));
                }
                // Clearing RadioNetwork.connected ends the task within about 500 ms, and an
                // interrupt during the sleep ends it at once through the catch below.
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
