/*
 * Starts the app against loopback with no server listening and waits for the connection-error
 * screen. The four yellow lines are recognised by counting yellow pixels in each line's band.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertFalse;

import dalvavan.radiocom30.graphic.PixelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ConnectionState;
import unnamed.CoroutineUtils;
import unnamed.RadioNetwork;

/** With no server, the LinkMonitor's failed transfer draws the four connection-error lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerDownTest {
    /** Yellow (0xFFFFFF00) text pixels in the band of one line, left of the screen's yellow frame. */
    private static int yellow(int top, int bottom) {
        // The buffer holds a 1600-pixel-wide band starting at x 200.
        int[] pixels = new int[1600 * (bottom - top)];
        synchronized (PixelView.lock) {
            // A null bitmap gives 0, so waitFor keeps polling until the view has one.
            if (PixelView.bitmap == null) {
                return 0;
            }
            // Offset 0 and a stride of 1600 match the band's width, so the rows sit back to back.
            PixelView.bitmap.getPixels(pixels, 0, 1600, 200, top, 1600, bottom - top);
        }
        int count = 0;
        for (int c : pixels) {
            // High red and green with low blue counts as yellow, which also accepts anti-aliased
            // shades.
            count += ((c >> 16) & 0xFF) > 200 && ((c >> 8) & 0xFF) > 200 && (c & 0xFF) < 80 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theFourErrorLinesAreDrawnWhenTheServerIsDown() throws Exception {
        // No server is started, so requests to loopback fail.
        RadioNetwork.serverHost = "127.0.0.1";
        AppHarness.start(true);
        AppHarness.waitFor("the canvas", 10000, () -> PixelView.canvas != null);
        // Start-up's own requests may all fail before the view is laid out here: one more request.
        ConnectionState.connectRequested = true;
        // the lines' baselines: 200 (size 100), 310, 420, 530 (size 70)
        AppHarness.waitFor("the four error lines", 30000, () -> yellow(130, 210) > 500 && yellow(260, 320) > 300
                && yellow(370, 430) > 300 && yellow(480, 540) > 300);
        // The failed transfers never stored the home picture.
        assertFalse(CoroutineUtils.fileFor("radiocom_home.webp").exists());
    }
}
