/*
 * Reads one PHY register over three vendor control transfers on a USB connection, each with a 1000
 * ms timeout; the middle transfer carries the read.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;

// The PHY of the ASIX AX88772 Ethernet adapter, reached over the adapter's vendor requests
public final class PvPItem {
    private static final int PHY_ID = 0x10; // the adapter's internal PHY, as setupUsbDevice writes it

    // Reads MII register reg: software MII access, the read, then back to hardware access.
    // Returns the 16-bit value, or -1 when the adapter did not answer with 2 bytes.
    public static int readMMDRegister(UsbDeviceConnection connection, int reg) {
        byte[] value = new byte[2];
        connection.controlTransfer(0x40, 0x06, 0, 0, null, 0, 1000);
        int read = connection.controlTransfer(0xC0, 0x07, PHY_ID, reg, value, 2, 1000);
        connection.controlTransfer(0x40, 0x0A, 0, 0, null, 0, 1000);
        // The two bytes come low byte first: {0x34, 0x12} gives 0x1234. A short transfer, or a
        // failed one whose length is negative, gives -1.
        return read == 2 ? (value[1] & 0xFF) << 8 | (value[0] & 0xFF) : -1;
    }
}
