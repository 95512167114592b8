/*
 * Drives a Robolectric run of the app against a local server. startServer points RadioNetwork at
 * loopback and returns the handle to close. device sets the android_id and the microphone
 * permission, start builds MainActivity with frames paused, and answerPermission plays the user.
 * waitFor advances the main looper and its clock until a condition holds or real time runs out.
 */
package dalvavan.radiocom30;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import radioserver.RadioServer;
import unnamed.RadioNetwork;

/** The host's part of a run: the server, the device, the user's answers, and waiting on the app. */
public final class AppHarness {
    private AppHarness() {}

    /** Starts the stand-in server on 127.0.0.1 over stubs/files and points the app at it. */
    public static AutoCloseable startServer() throws Exception {
        // Must be set before start builds the activity, so that the app's connection goes to
        // loopback.
        RadioNetwork.serverHost = "127.0.0.1";
        return RadioServer.start(new File("stubs/files"));
    }

    /** Gives the device an android_id and the RECORD_AUDIO permission granted or not (yet). */
    public static void device(boolean audioGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed android_id keeps the device identity the same across runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        if (audioGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
    }

    /** Creates, starts and resumes MainActivity on a device set up by {@link #device}. */
    public static ActivityController<MainActivity> start(boolean audioGranted) {
        device(audioGranted);
        // PixelView's frame callback reposts itself for ever, as on a device: with the choreographer
        // paused, frames come only as waitFor moves the clock (else setup()'s idle never ends).
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Answers the app's last permission request as the user would; false when it asked none. */
    public static boolean answerPermission(MainActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission receives the same answer.
        java.util.Arrays.fill(results, answer);
        // Granting also updates the shadow application, so later permission checks agree with the
        // answer passed in.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs the main looper (its clock too, so frame callbacks fire) until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass advances the looper's clock by 16 ms, about one frame, so frame callbacks
            // and posted work run while the choreographer is paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is wall-clock time, so the timeout counts real milliseconds, not the
            // looper's clock; because the check follows the condition, a condition met on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
