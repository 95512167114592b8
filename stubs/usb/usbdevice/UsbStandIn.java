/*
 * Stands in, under Robolectric (@Config(shadows = UsbStandIn.class)), for a USB device plugged into
 * the phone and for the phone's USB host: device() builds the descriptors; attach, detach and answer
 * do what the system does on plugging, unplugging and the user's permission answer; openDevice hands
 * the app a Connection answering as the adapter would. A serial adapter echoes what is written while
 * its push-to-talk button is held (TX joined to RX; FTDI adds its 2 status bytes), the LED display
 * keeps the last report written, the ASIX AX88772 answers its node ID, RX_CTL and PHY registers.
 */
package usbdevice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class UsbStandIn extends ShadowUsbManager {
    private static int count;
    private PendingIntent asked;
    /** The device the app last asked the user's permission for. */
    public UsbDevice askedFor;

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        // Returns a connection whether or not permission was granted, unlike Android, where
        // opening a device without permission throws a SecurityException.
        return new Connection(device);
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent answer) {
        // Only records the request, and nothing reaches the PendingIntent until answer() is
        // called, unlike Android, which shows the permission dialog or replies at once when
        // permission is already held.
        asked = answer;
        askedFor = device;
    }

    /** One interface of class cls, its endpoints given as (address, type) pairs, 64-byte packets. */
    public static UsbDevice device(int vendorId, int productId, int cls, int... endpoints) {
        UsbEndpoint[] eps = new UsbEndpoint[endpoints.length / 2];
        for (int i = 0; i < eps.length; i++) {
            eps[i] = new UsbEndpoint(endpoints[2 * i], endpoints[2 * i + 1], 64, 1);
        }
        UsbInterface intf = new UsbInterface(0, 0, null, cls, 0, 0);
        intf.setEndpoints(eps);
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 50);
        config.setInterfaces(new UsbInterface[] {intf});
        String serial = "SN" + (++count);
        return new UsbDevice.Builder("/dev/bus/usb/001/" + (100 + count), vendorId, productId, 0, 0, 0, "Stand-in",
                "Adapter " + count, "1.00", new UsbConfiguration[] {config}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Default() {
                    @Override public String getSerial(String packageName) { return serial; }
                });
    }

    public static UsbStandIn of(Context context) {
        return Shadow.extract(context.getSystemService(UsbManager.class));
    }

    public static void attach(Context context, UsbDevice device, boolean allowed) {
        of(context).addOrUpdateUsbDevice(device, allowed);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The user's answer to the app's last request, sent through the app's PendingIntent. */
    public static void answer(Context context, boolean allow) throws PendingIntent.CanceledException {
        UsbStandIn host = of(context);
        host.addOrUpdateUsbDevice(host.askedFor, allow);
        host.asked.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, host.askedFor)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
    }

    public static void detach(Context context, UsbDevice device) {
        of(context).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The open device. */
    public static final class Connection extends UsbDeviceConnection {
        public static final byte[] MAC = {0x00, 0x0E, (byte) 0xC6, 0x12, 0x34, 0x56};
        public volatile boolean buttonHeld, closed;
        /** The last thread other than the main one to make a transfer: the device's loop. */
        public volatile Thread worker;
        /** LED display: the last report on its interrupt OUT endpoint. */
        public volatile byte[] display;
        private volatile byte[] echo;
        private final boolean asix, ftdi;
        private final int[] phy = new int[32];
        private int rxCtl;

        Connection(UsbDevice device) {
            super(device);
            asix = device.getVendorId() == 0x0B95;
            ftdi = device.getVendorId() == 0x0403;
            phy[0] = 0x3100;  // BMCR: auto-negotiation on
            phy[1] = 0x786D;  // BMSR: link up (bit 2)
        }

        /** ASIX: the network cable plugged in (link up) or pulled out. */
        public void link(boolean up) {
            phy[1] = up ? phy[1] | 4 : phy[1] & ~4;
        }

        @Override
        public boolean claimInterface(UsbInterface intf, boolean force) {
            return !closed;
        }

        @Override
        public int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
            transfer(buffer, length);
            boolean in = (type & UsbConstants.USB_DIR_IN) != 0;
            if (closed || !asix || in && request != 0x13 && request != 0x07 && request != 0x0F) {
                return closed || in ? -1 : length;    // a request it does not know: stall
            }
            if (request == 0x13 && in) {              // READ_NODE_ID
                System.arraycopy(MAC, 0, buffer, 0, 6);
                return 6;
            }
            if (in) {                                 // READ_MII_REG (value: PHY id, index: register), READ_RX_CTL
                int word = request == 0x07 ? phy[index & 31] : rxCtl;
                buffer[0] = (byte) word;
                buffer[1] = (byte) (word >> 8);
                return 2;
            }
            if (request == 0x08) {                    // WRITE_MII_REG; the restart bit 9 clears itself
                phy[index & 31] = ((buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8) & ~(1 << 9);
            } else if (request == 0x10) {             // WRITE_RX_CTL
                rxCtl = value;
            }
            return length;
        }

        @Override
        public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            transfer(buffer, length);
            if (closed) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    display = Arrays.copyOf(buffer, length);
                } else if (buttonHeld) {
                    echo = Arrays.copyOf(buffer, length);
                }
                return length;
            }
            byte[] back = echo;
            echo = null;
            if (ftdi) {                               // 2 modem status bytes ahead of any data
                byte[] data = back == null ? new byte[0] : back;
                back = new byte[2 + data.length];
                back[0] = 0x01;
                back[1] = 0x60;
                System.arraycopy(data, 0, back, 2, data.length);
            }
            if (back == null) {
                try {
                    // A read with nothing to return waits at most 20 ms and returns at once for a
                    // timeout of 0, unlike Android, where bulkTransfer waits up to the full
                    // timeout and a timeout of 0 waits without limit.
                    Thread.sleep(Math.min(timeout, 20));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return -1;                            // nothing came back in time
            }
            int n = Math.min(back.length, length);
            System.arraycopy(back, 0, buffer, 0, n);
            return n;
        }

        @Override
        public void close() {
            closed = true;
            super.close();
        }

        // The bounds check UsbDeviceConnection makes before any transfer; notes the calling loop
        private void transfer(byte[] buffer, int length) {
            if (length < 0 || length > (buffer == null ? 0 : buffer.length)) {
                throw new IllegalArgumentException("Buffer start or length out of bounds.");
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                worker = Thread.currentThread();
            }
        }
    }
}
