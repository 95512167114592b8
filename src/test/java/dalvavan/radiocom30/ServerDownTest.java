package dalvavan.radiocom30;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import dalvavan.radiocom30.graphic.PixelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CoroutineUtils;
import unnamed.RadioNetwork;

/** With no server, the LinkMonitor's failed transfer draws the four connection-error lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerDownTest {
    /** Yellow (0xFFFFFF00) text pixels in the band of one line, left of the screen's yellow frame. */
    private static int yellow(int top, int bottom) {
        int count = 0;
        synchronized (PixelView.lock) {
            Bitmap bitmap = PixelView.bitmap;
            for (int y = top; bitmap != null && y < bottom; y++) {
                for (int x = 200; x < 1800; x++) {
                    int c = bitmap.getPixel(x, y);
                    count += ((c >> 16) & 0xFF) > 200 && ((c >> 8) & 0xFF) > 200 && (c & 0xFF) < 80 ? 1 : 0;
                }
            }
        }
        return count;
    }

    @Test
    public void theFourErrorLinesAreDrawnWhenTheServerIsDown() throws Exception {
        RadioNetwork.serverHost = "127.0.0.1";
        AppHarness.start(true);
        // the lines' baselines: 200 (size 100), 310, 420, 530 (size 70)
        AppHarness.waitFor("the four error lines", 30000, () -> yellow(130, 210) > 500 && yellow(260, 320) > 300
                && yellow(370, 430) > 300 && yellow(480, 540) > 300);
        assertFalse(CoroutineUtils.fileFor("radiocom_home.webp").exists());
    }
}
