/*
 * Handles each broadcast in one pass. A detach of the current device closes it, and a refused
 * permission answer is logged. Otherwise, a device without permission gets a request whose answer
 * comes back as another broadcast into onReceive. A device with permission is opened, stored in
 * UsbDriverSetup's statics and handed to setup. Attach broadcasts and granted answers therefore
 * share the opening path.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.IOException;

// USB attach, detach and permission broadcasts (registered by MainActivity.onCreate). An attached
// device is opened once the user allows it, described in UsbDriverSetup.log (screen 3) and handed to
// its driver (UsbDriverSetup.setupUsbDevice); a detach stops the transfer loops and closes it.
public final class UsbReceiver extends BroadcastReceiver {
    static final String ACTION_USB_PERMISSION = "android.hardware.usb.action.USB_PERMISSION";

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // A detach of any other device leaves the open one alone.
            if (device.equals(UsbDriverSetup.usbDevice)) {
                close();
            }
            return;
        }
        // The refusal check applies only to a permission answer; an attach falls through to the
        // permission check below.
        if (ACTION_USB_PERMISSION.equals(action) && !intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            UsbDriverSetup.log = UsbDriverSetup.log.concat("\nAccès refusé au périphérique USB\n");
            return;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!manager.hasPermission(device)) {
            // The system answers with the USB_PERMISSION broadcast, the device and the user's choice in it
            Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the system add the device and the grant result to the intent it
            // delivers.
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, answer, PendingIntent.FLAG_MUTABLE));
            return;
        }
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) {
            UsbDriverSetup.log = UsbDriverSetup.log.concat("\nOuverture du périphérique USB impossible\n");
            return;
        }
        // Stored before setup so that a later detach can match the device and close this
        // connection.
        UsbDriverSetup.usbManager = manager;
        UsbDriverSetup.usbDevice = device;
        UsbDriverSetup.connection = connection;
        UsbDriverSetup.log = UsbDriverSetup.log.concat(RadioUsbUtils.describeUsbDevice(device));
        try {
            UsbDriverSetup.setupUsbDevice(connection, device, context);
        } catch (IOException | InterruptedException e) {
            UsbDriverSetup.log = UsbDriverSetup.log.concat("\n" + e + "\n");
        }
    }

    // Stops the loops (PTT button, LED display, link watch) and closes the device
    private static void close() {
        // Clearing running ends the loops that test it, such as UsbTransferTask, at their next
        // check; the display thread is interrupted because it watches only its interrupt flag.
        RadioNetwork.running = false;
        RadioNetwork.connected = false;
        Thread display = CoroutineUtils.workerThread;
        if (display != null) {
            display.interrupt();
        }
        UsbDriverSetup.connection.close();
        UsbDriverSetup.connection = null;
        UsbDriverSetup.usbDevice = null;
        UsbDriverSetup.log = UsbDriverSetup.log.concat("\nPériphérique USB détaché\n");
    }
}
