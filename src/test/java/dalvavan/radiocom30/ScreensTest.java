/*
 * Checks what the app draws on each screen by sampling PixelView.bitmap, and provides the helpers
 * that ChannelTest imports (startApp, shows, pixel, await, key). shows draws the expected text
 * into an alpha mask at the same position and requires every fully covered pixel to have the
 * expected colour. pixel and art compare single pixels with the picture files the server serves.
 * Every read of the bitmap holds PixelView.lock so that a frame being drawn is never sampled
 * halfway.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import dalvavan.radiocom30.graphic.PixelView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ConnectionState;
import unnamed.RadioNetwork;
import unnamed.RadioUsbUtils;
import unnamed.ScreenRegistry;
import unnamed.UsbDriverSetup;

/**
 * ConnectionLoop's screens from a started app and the stand-in server (one app per test JVM, since
 * its state is static). The helpers serve ChannelTest too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    static final int RED = Color.RED, YELLOW = Color.YELLOW, WHITE = Color.WHITE;
    /**
     * Indexed by ScreenRegistry.instance.getState().
     */
    private static final String[] BUTTONS = {"btn_OFF.webp", "btn_RX.webp", "btn_TX.webp"};
    private AutoCloseable server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts the app and waits for its start-up loading, which ends on screen 1. */
    static ActivityController<MainActivity> startApp() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.start(true);
        // The start-up thread comes from the model, and start-up counts as done when that thread
        // ends.
        Thread startUp = ((ConnectionState) controller.get().viewModel.getValue()).thread;
        AppHarness.waitFor("the start-up", 60000, () -> !startUp.isAlive());
        assertEquals(1, ScreenRegistry.statusScreen);
        return controller;
    }

    @Before
    public void startUp() throws Exception {
        server = AppHarness.startServer();
        controller = startApp();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.close();
    }

    /** Every pixel that the text fully covers shows its colour on the app's screen. */
    static boolean shows(String text, int color, int x, int y, int size, boolean bold) {
        // The mask has the screen's size; the loops below clamp to 1920 by 1080.
        Bitmap mask = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ALPHA_8);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
        // The text is drawn with its baseline at y, as the app draws it.
        new Canvas(mask).drawText(text, x, y, paint);
        int covered = 0, same = 0;
        synchronized (PixelView.lock) {
            // The box spans from size pixels above the baseline to half of size below it, and size
            // times the length across. For "0" at size 80 and (1210, 550) that is rows 470 to 589
            // and columns 1210 to 1289.
            for (int j = Math.max(0, y - size); j < Math.min(1080, y + size / 2); j++) {
                for (int i = x; i < Math.min(1920, x + size * text.length()); i++) {
                    // Only fully opaque mask pixels count, because anti-aliased edges blend with
                    // the background.
                    if (Color.alpha(mask.getPixel(i, j)) == 255) {
                        covered++;
                        same += PixelView.bitmap.getPixel(i, j) == color ? 1 : 0;
                    }
                }
            }
        }
        // Requiring more than 20 covered pixels stops a text that drew almost nothing from
        // passing.
        return covered > 20 && same == covered;
    }

    static boolean pixel(int x, int y, int color) {
        synchronized (PixelView.lock) {
            return PixelView.bitmap.getPixel(x, y) == color;
        }
    }

    /** The colour of a picture the server serves, at its centre or at (x, y). */
    private static int art(String name) {
        return art(name, -1, -1);
    }

    private static int art(String name, int x, int y) {
        try (FileInputStream in = new FileInputStream("stubs/files/" + name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A negative x means sample the centre of the picture.
            return x < 0 ? bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) : bitmap.getPixel(x, y);
        } catch (IOException e) {
            // A missing or unreadable picture fails the test.
            throw new AssertionError(e);
        }
    }

    static void await(String what, BooleanSupplier shown) throws Exception {
        // Each screen gets 20 s to appear.
        AppHarness.waitFor(what, 20000, shown);
    }

    static void key(MainActivity activity, int code) {
        // Down then up, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void theScreensDrawFromTheDownloadedFilesAndTexts() throws Exception {
        // 1, the group: 16 free slots, the speaker (the server's own channel) and his details,
        // the channel, the buttons, the arrows and the state button
        await("screen 1", () -> shows("Radiocom", RED, 700, 600, 40, true) && shows("Serveur", RED, 700, 650, 40, true)
                && shows("Canal libre", RED, 700, 700, 40, true) && shows("10001", WHITE, 50, 1030, 50, true)
                && shows("0", RED, 1210, 550, 80, true) && shows("Présents: 0", YELLOW, 235, 312, 50, true)
                && pixel(80, 170, art("green_square.png")) && pixel(650, 170, art("green_square.png"))
                && pixel(250, 500, art("2.png")) && pixel(905, 905, 0xFFD1FF2D) && pixel(1505, 905, 0xFFD1FF2D)
                && pixel(60, 840, art("left_arrow.png")) && pixel(1540, 840, art("right_arrow.png"))
                && pixel(1020, 390, art(BUTTONS[ScreenRegistry.instance.getState()], 20, 60)));
        // 0, home: the start-up's progress bar and the user's name from params.xml
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // DPAD left from screen 1 reaches screen 0.
        await("screen 0", () -> shows("USER: Alice", WHITE, 20, 750, 40, false) && pixel(1390, 1060, RED)
                && pixel(1410, 1060, 0xFF2A2E85) && shows("Version : 1.2.7", YELLOW, 1200, 1000, 40, false));
        // 2, the QR code with its square cycling through four colours
        ScreenRegistry.instance.setScreen(2);
        await("screen 2", () -> pixel(600, 400, art("qr_code_radiocom.png")) && shows("RADIOCOM 3.0", YELLOW, 100, 80, 80, false));
        // A pixel of the cycling square is sampled on every poll until four distinct colours have
        // been seen.
        Set<Integer> colours = new HashSet<>();
        await("four colours", () -> {
            synchronized (PixelView.lock) {
                colours.add(PixelView.bitmap.getPixel(1350, 400));
            }
            return colours.size() == 4;
        });
        assertTrue(colours.contains(RED) && colours.contains(YELLOW) && colours.contains(Color.GREEN) && colours.contains(Color.BLUE));
        // 3, the USB log (the device line written at start-up); 4, the files downloaded into images
        ScreenRegistry.instance.setScreen(3);
        // Only the log's first line, the device line, is looked for.
        String device = UsbDriverSetup.log.split("\n")[0];
        await("screen 3", () -> shows(device, YELLOW, 20, 350, 40, false) && pixel(960, 200, YELLOW));
        ScreenRegistry.instance.setScreen(4);
        String first = RadioUsbUtils.listExternalFiles("/images").split("\n")[0];
        // The first entry must be a picture file, so the name drawn is a downloaded image.
        assertTrue(first, first.endsWith(".png") || first.endsWith(".webp"));
        await("screen 4", () -> shows(first, YELLOW, 600, 150, 40, false) && pixel(1900, 1060, Color.BLACK));
        // 5..9, the locked screens: a channel chosen before is reset to 30000; DPAD keys do not leave them
        String[] texts = {"Variable screen_selection => 5", "DESOLE DES TRAVAUX", "MISE A JOUR", "LOCKED APPLI", "LOCKED MESSAGE"};
        // Each row gives x, y, size and a bold flag (1 for bold) for the matching text.
        int[][] at = {{200, 250, 50, 0}, {200, 500, 70, 1}, {350, 400, 70, 1}, {200, 80, 70, 0}, {200, 80, 70, 0}};
        for (int n = 5; n <= 9; n++) {
            int[] p = at[n - 5];
            String text = texts[n - 5];
            // Screen 5's text is red, the others are yellow.
            int colour = n == 5 ? RED : YELLOW;
            // Channel 7 is chosen first so that the reset to 30000 on a locked screen can be seen.
            key(activity, KeyEvent.KEYCODE_7);
            ScreenRegistry.instance.setScreen(n);
            key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            await("screen " + n, () -> shows(text, colour, p[0], p[1], p[2], p[3] == 1) && RadioNetwork.port == 30000);
            // DPAD right has left the locked screen unchanged.
            assertEquals(n, ScreenRegistry.statusScreen);
        }
    }
}
