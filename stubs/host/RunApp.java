/*
 * Stand-in for the Android device that runs the app (the host of the start command): it starts the
 * stand-in server, gives the device its android_id and the user's permission answer, presses the keys
 * and taps given in -Dsteps, and saves the screen (PixelView's bitmap) after each step as
 * target/run/step-N.png, printing the toasts and the USB log. The app itself runs unchanged.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dalvavan.radiocom30.AppHarness;
import dalvavan.radiocom30.MainActivity;
import dalvavan.radiocom30.graphic.PixelView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import unnamed.RadioUsbUtils;
import unnamed.ScreenRegistry;
import unnamed.UsbDriverSetup;

/**
 * Runs as one Robolectric test on a 1920x1080 landscape screen with native graphics; it waits up
 * to two minutes for start-up, then runs each whitespace-separated step, letting the app run for
 * 1.5 seconds before saving each picture, and stops early once the activity is finishing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private int toasts;

    @Test
    public void run() throws Exception {
        File out = new File("target/run");
        out.mkdirs();
        try (AutoCloseable server = AppHarness.startServer()) {
            // Without -Dandroid_id, every run reports the same fixed id, unlike a real Android
            // device, where ANDROID_ID differs from one device to another.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, System.getProperty("android_id", "3f2a9c41d07be815"));
            ShadowChoreographer.setPaused(true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHarness.answerPermission(activity, !"deny".equals(System.getProperty("permission")));
            if (activity.isFinishing()) {
                System.out.println("The app ended: the microphone was refused.");
                return;
            }
            AppHarness.waitFor("start-up", 120_000,
                    () -> RadioUsbUtils.statusBarWidth >= 1400 && ScreenRegistry.statusScreen == 1);
            settle(1500);
            save(activity, new File(out, "step-0.png"), "start-up");
            String[] steps = System.getProperty("steps", "").trim().split("\\s+");
            for (int i = 0; i < steps.length && !steps[i].isEmpty() && !activity.isFinishing(); i++) {
                step(activity, steps[i]);
                settle(1500);
                save(activity, new File(out, "step-" + (i + 1) + ".png"), steps[i]);
            }
            System.out.println("USB log:\n" + UsbDriverSetup.log);
        }
    }

    private void step(MainActivity activity, String step) throws Exception {
        if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            String[] xy = step.substring(4).split(",");
            PixelView view = activity.pixelView;
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + Float.parseFloat(xy[0]) * view.getWidth() / PixelView.MICRODEV_SCREEN_WIDTH;
            float y = at[1] + Float.parseFloat(xy[1]) * view.getHeight() / PixelView.MICRODEV_SCREEN_HEIGTH;
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.equals("ENTER_DOWN") || step.equals("ENTER_UP")) {
            int action = step.equals("ENTER_DOWN") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
        } else {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("unknown step " + step);
            }
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the app's threads and the main looper run for a while. */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        AppHarness.waitFor("time", ms + 5000, () -> System.currentTimeMillis() >= end);
    }

    private static void save(MainActivity activity, File file, String step) throws Exception {
        synchronized (PixelView.lock) {
            try (FileOutputStream stream = new FileOutputStream(file)) {
                PixelView.bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        System.out.println(file + " after " + step + " (screen " + ScreenRegistry.statusScreen
                + ", channel " + (unnamed.RadioNetwork.port - 30000) + ", state "
                + ScreenRegistry.instance.getState() + ")");
    }
}
