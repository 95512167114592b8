/*
 * Chooses channels with keys and with taps on the drawn "+" and "-". After each input it checks
 * the port, UsbDriverSetup.status and whether the receive thread was replaced. It then walks the
 * screens with the DPAD and checks the toasts for the other keys. A single app runs inside the
 * try-with-resources server, and every check reads static state.
 */
package dalvavan.radiocom30;

import static dalvavan.radiocom30.ScreensTest.RED;
import static dalvavan.radiocom30.ScreensTest.await;
import static dalvavan.radiocom30.ScreensTest.key;
import static dalvavan.radiocom30.ScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dalvavan.radiocom30.graphic.PixelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.RadioNetwork;
import unnamed.ScreenLockFlags;
import unnamed.ScreenRegistry;
import unnamed.UsbDriverSetup;

/** The channel chosen by the keys and by taps on the drawn "+" / "-", the screen keys, the toasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelTest {
    private MainActivity activity;

    /** Presses the key (or taps the screen at canvas x, y): the channel, and the receive thread restarted on a change. */
    private void choose(int code, int x, int y, int port) {
        // The thread and port are taken before the input so that the asserts can compare them with
        // what follows it.
        Thread receive = ScreenLockFlags.thread;
        int before = RadioNetwork.port;
        if (code != 0) {
            key(activity, code);
        } else {
            PixelView view = activity.pixelView;
            // Canvas coordinates become view coordinates: y is scaled by height/1080, so y 940 on
            // a 540-pixel-high view becomes 470.
            float vx = x * view.getWidth() / PixelView.MICRODEV_SCREEN_WIDTH, vy = y * view.getHeight() / 1080f;
            long now = SystemClock.uptimeMillis();
            // Down and up with the same timestamp make one tap.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, vx, vy, 0));
        }
        assertEquals(port, RadioNetwork.port);
        // status is 0 on channel 30000 and 1 on any other channel.
        assertEquals(port == 30000 ? 0 : 1, UsbDriverSetup.status);
        // A new receive thread starts exactly when the port changes; a "-" tap at 30000 keeps the
        // old one.
        assertEquals(port != before, receive != ScreenLockFlags.thread);
        assertTrue(ScreenLockFlags.thread.isAlive());
    }

    @Test
    public void keysAndTapsChooseTheChannelAndTheScreen() throws Exception {
        try (AutoCloseable server = AppHarness.startServer()) {
            activity = ScreensTest.startApp().get();
            choose(KeyEvent.KEYCODE_7, 0, 0, 30007);
            // STAR chooses 30010.
            choose(KeyEvent.KEYCODE_STAR, 0, 0, 30010);
            choose(KeyEvent.KEYCODE_0, 0, 0, 30000);
            // taps: "+" twice, "-" three times (not below 30000), beside the buttons nothing
            await("the buttons", () -> ScreensTest.pixel(1505, 905, 0xFFD1FF2D));
            // (1540, 940) is "+" and (940, 940) is "-".
            choose(0, 1540, 940, 30001);
            choose(0, 1540, 940, 30002);
            await("channel 2", () -> shows("2", RED, 1210, 550, 80, true));
            choose(0, 940, 940, 30001);
            choose(0, 940, 940, 30000);
            choose(0, 940, 940, 30000);
            // A tap away from both buttons changes nothing.
            choose(0, 600, 600, 30000);
            await("channel 0", () -> shows("0", RED, 1210, 550, 80, true));
            key(activity, KeyEvent.KEYCODE_STAR);
            // "+" at 30010 stays at 30010, the upper bound.
            choose(0, 1540, 940, 30010);

            int[] steps = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT};
            // These are the screens expected after each step: right from 1 goes to 2, then left to
            // 1 and 0, and left from 0 wraps to 4.
            int[] screens = {2, 1, 0, 4};
            for (int i = 0; i < steps.length; i++) {
                key(activity, steps[i]);
                assertEquals(screens[i], ScreenRegistry.statusScreen);
            }
            key(activity, KeyEvent.KEYCODE_DPAD_UP);
            assertEquals("HAUT Détecté", ShadowToast.getTextOfLatestToast());
            key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals("BAS Détecté", ShadowToast.getTextOfLatestToast());
            key(activity, KeyEvent.KEYCODE_A);
            assertEquals("Touche détectée: " + KeyEvent.KEYCODE_A, ShadowToast.getTextOfLatestToast());
            key(activity, KeyEvent.KEYCODE_BACK);
            assertEquals("AU REVOIR", ShadowToast.getTextOfLatestToast());
            // BACK resets the port to 30000 and finishes the activity.
            assertEquals(30000, RadioNetwork.port);
            assertTrue(activity.isFinishing());
        }
    }
}
