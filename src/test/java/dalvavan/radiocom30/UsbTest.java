/*
 * Each test starts the app with no reachable server, clears the static UsbDriverSetup.log and
 * shows screen 3. It then plugs in UsbStandIn devices through MainActivity's receiver. plug()
 * attaches a device with permission already granted, waits until UsbDriverSetup.usbDevice is that
 * device, and returns its connection so the test can drive the button, link or display.
 * unplugAfterItsLoop() waits for the device's worker, detaches the device, and checks that both
 * the connection and its loop stopped. The log text, toasts and ScreenRegistry state are the only
 * outputs read.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.usb.UsbDevice;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AudioThread;
import unnamed.RadioNetwork;
import unnamed.ScreenRegistry;
import unnamed.UsbDriverSetup;
import usbdevice.UsbStandIn;

/** USB devices plugged into the running app (MainActivity's own receiver), the device a stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbStandIn.class)
public class UsbTest {
    /**
     * Endpoint transfer types, equal to Android's UsbConstants values for bulk (2) and interrupt
     * (3); in the device() calls each follows an endpoint address such as 0x81 (IN) or 0x02 (OUT).
     */
    private static final int BULK = 2, INT = 3;
    private MainActivity activity;
    private Application app;

    @Before
    public void start() throws Exception {
        RadioNetwork.serverHost = "127.0.0.1"; // no server: the USB side needs none
        activity = AppHarness.start(true).get();
        app = RuntimeEnvironment.getApplication();
        // The log is static and only appended to, so it is emptied here; otherwise contains() and
        // endsWith() could match lines from an earlier test.
        UsbDriverSetup.log = "";
        // The USB screen: the home screen (shown while there is no server) resets the channel.
        ScreenRegistry.instance.setScreen(3);
    }

    /**
     * Passing true grants permission at attach time, so the driver opens without a request; the
     * ten-second limit covers the receiver and driver setup running off the test thread.
     */
    private UsbStandIn.Connection plug(UsbDevice device) throws InterruptedException {
        UsbStandIn.attach(app, device, true);
        AppHarness.waitFor("the device opened", 10000, () -> device.equals(UsbDriverSetup.usbDevice));
        return (UsbStandIn.Connection) UsbDriverSetup.connection;
    }

    /**
     * Detaching only after worker is set makes sure the device's read loop really started, so the
     * test proves that detach stops a running loop and not one that never began.
     */
    private void unplugAfterItsLoop(UsbStandIn.Connection device) throws InterruptedException {
        // Each wait has a time limit, so a device that never starts, closes or ends its loop fails
        // the test instead of hanging it.
        AppHarness.waitFor("the device's loop", 5000, () -> device.worker != null);
        UsbStandIn.detach(app, UsbDriverSetup.usbDevice);
        AppHarness.waitFor("the device closed", 5000, () -> device.closed);
        device.worker.join(5000);
        assertFalse("its loop ends", device.worker.isAlive());
    }

    /**
     * Only ACTION_DOWN is sent; that is enough for the number keys to change the channel.
     */
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void eachKnownDeviceIsDescribedDrivenAndLooped() throws Exception {
        // drivers[i] is the name logged for the chip whose vendor and product ids are ids[i].
        String[] drivers = {"CP21xx bouton PTT", "FTDI bouton PTT", "Prolific bouton PTT", "pour CH340 bouton PTT"};
        int[][] ids = {{0x10C4, 0xEA60}, {0x0403, 0x6001}, {0x067B, 0x2303}, {0x1A86, 0x7523}};
        for (int i = 0; i < ids.length; i++) {
            UsbStandIn.Connection ptt = plug(UsbStandIn.device(ids[i][0], ids[i][1], 0xFF, 0x81, BULK, 0x02, BULK));
            // The ids are logged as four upper-case hex digits, so 0x0403 must appear as "0403".
            assertTrue(UsbDriverSetup.log, UsbDriverSetup.log.contains(String.format("VID %04X - PID %04X", ids[i][0], ids[i][1])));
            assertTrue(UsbDriverSetup.log, UsbDriverSetup.log.contains("Driver " + drivers[i] + " activé"));
            unplugAfterItsLoop(ptt);
        }

        // The channel is set before the LED device is plugged, so the driver has channel 7 to
        // write when it starts.
        key(KeyEvent.KEYCODE_7);
        // Interface class 0x03 with two interrupt endpoints; the log must report one interface
        // with two endpoints.
        UsbStandIn.Connection led = plug(UsbStandIn.device(0x04D8, 0x0042, 0x03, 0x81, INT, 0x01, INT));
        assertTrue(UsbDriverSetup.log.contains("Nombre d'interface: 1\n Interface 0 Nombre de EP: 2"));
        assertTrue(UsbDriverSetup.log.contains("Driver avec LED 7 segments trouvé"));
        // The display bytes are written by the device's loop, so the test waits for them before
        // comparing.
        AppHarness.waitFor("channel 07 on the display", 5000, () -> led.display != null);
        assertArrayEquals(new byte[] {0x3F, 0x07}, led.display);
        unplugAfterItsLoop(led);

        // Three endpoints: one interrupt IN and two bulk endpoints.
        UsbStandIn.Connection asix = plug(UsbStandIn.device(0x0B95, 0x772B, 0xFF, 0x81, INT, 0x82, BULK, 0x03, BULK));
        assertTrue(UsbDriverSetup.log, UsbDriverSetup.log.contains("VID 0B95 - PID 772B"));
        // The MAC address is read from the device, and the line that the Ethernet driver is active
        // follows it directly.
        assertTrue(UsbDriverSetup.log.contains("Adresse Mac : 00:0E:C6:12:34:56\nDriver Ethernet Android + Luda-One activé"));
        AppHarness.waitFor("link up logged", 5000, () -> UsbDriverSetup.log.contains("lien Ethernet établi"));
        // Dropping the link on the connection makes the loop, which already logged the link as up,
        // log its loss.
        asix.link(false);
        AppHarness.waitFor("link loss logged", 5000, () -> UsbDriverSetup.log.contains("lien Ethernet perdu"));
        unplugAfterItsLoop(asix);
    }

    @Test
    public void unknownDeviceIsLoggedAndToasted() throws Exception {
        // Interface class 0x08 with ids that match none of the known chips.
        plug(UsbStandIn.device(0x1234, 0x5678, 0x08, 0x81, BULK, 0x02, BULK));
        assertTrue(UsbDriverSetup.log.contains("VID 1234 - PID 5678"));
        assertTrue(UsbDriverSetup.log.contains("Driver inconnu pour ce périphérique USB"));
        // The same message is shown to the user as a toast and written to the log.
        assertEquals("Driver inconnu pour ce périphérique USB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usbButtonTransmitsLikeEnter() throws Exception {
        // Channel 3 is chosen first so that transmitting has a channel.
        key(KeyEvent.KEYCODE_3);
        UsbStandIn.Connection ptt = plug(UsbStandIn.device(0x10C4, 0xEA60, 0xFF, 0x81, BULK, 0x02, BULK));
        // Holding the device button plays the role of pressing Enter: the state goes to 2 and an
        // AudioThread starts.
        ptt.buttonHeld = true;
        AppHarness.waitFor("transmit", 5000, () -> ScreenRegistry.instance.getState() == 2);
        assertNotNull(AudioThread.current);
        // Releasing the button brings the state back to 1, as releasing Enter does.
        ptt.buttonHeld = false;
        AppHarness.waitFor("receive", 5000, () -> ScreenRegistry.instance.getState() == 1);
        unplugAfterItsLoop(ptt);
    }

    @Test
    public void permissionIsAskedFirstAndDetachCloses() throws Exception {
        UsbDevice device = UsbStandIn.device(0x0403, 0x6001, 0xFF, 0x81, BULK, 0x02, BULK);
        // Passing false leaves the permission unanswered, so the app has to ask for it before
        // opening the device.
        UsbStandIn.attach(app, device, false);
        AppHarness.waitFor("the permission request", 5000, () -> device.equals(UsbStandIn.of(app).askedFor));
        // Until the user answers, the driver must not have opened the device.
        assertFalse("not opened before the user allows it", device.equals(UsbDriverSetup.usbDevice));
        // Answering yes sends the permission result back to the app, which only then opens the
        // device.
        UsbStandIn.answer(app, true);
        AppHarness.waitFor("the device opened", 5000, () -> device.equals(UsbDriverSetup.usbDevice));
        UsbStandIn.Connection ptt = (UsbStandIn.Connection) UsbDriverSetup.connection;
        unplugAfterItsLoop(ptt);
        // After detach the connection is cleared, RadioNetwork.running is false, and the last log
        // line is the detach message.
        assertNull(UsbDriverSetup.connection);
        assertFalse(RadioNetwork.running);
        assertTrue(UsbDriverSetup.log.endsWith("Périphérique USB détaché\n"));
    }
}
