/*
 * Follows MainActivity through its lifecycle and checks the app's threads and model at each step.
 * The cases are the audio permission granted or denied, a device with no Android ID, pause and
 * resume, and recreation with a retained model. The ConnectionState held in activity.viewModel
 * carries job, monitorJob, the start-up thread and the LinkMonitor worker. The tests check which
 * of these outlive each step. setUp starts a server for every test, and tearDown destroys the
 * activity only if the test left it alive.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.WindowManager;

import dalvavan.radiocom30.graphic.PixelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.ConnectionState;
import unnamed.LifecycleState;
import unnamed.LinkThread;
import unnamed.ListenerThread;
import unnamed.PollThread;
import unnamed.ScreenLockFlags;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostLifecycleTest {
    private AutoCloseable server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Several tests destroy the activity themselves, so tearDown skips one that is already
        // DESTROYED.
        if (controller != null && controller.get().lifecycleRegistry.state != LifecycleState.DESTROYED) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    @Test
    public void startWithAudioGrantedRunsTheApp() throws Exception {
        controller = AppHarness.start(true);
        MainActivity activity = controller.get();

        // Keep-screen-on must be set on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(activity.findViewById(R.id.id_pixel_view) instanceof PixelView);
        assertSame(activity.findViewById(R.id.id_pixel_view), activity.pixelView);
        // The action bar is hidden.
        assertFalse(activity.getActionBar().isShowing());
        // A receiver for USB attach intents is registered on the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)));
        // With the permission already granted, no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(LifecycleState.RESUMED, activity.lifecycleRegistry.state);

        ConnectionState cs = (ConnectionState) activity.viewModel.getValue();
        assertTrue(cs.job.isActive());
        assertTrue(cs.monitorJob.isActive());
        assertNotNull(cs.thread);
        // worker is set once the LinkMonitor runs.
        AppHarness.waitFor("the LinkMonitor running", 5000, () -> cs.worker != null);

        // Once start-up is done the LinkMonitor idles: leaving still ends it, and the USB receiver goes.
        AppHarness.waitFor("start-up done", 60000, () -> ListenerThread.thread != null);
        activity.finish();
        controller.pause().stop().destroy();
        // The idle LinkMonitor must end within 3 s of destroy, and the USB receiver must be
        // unregistered.
        AppHarness.waitFor("the idle LinkMonitor ended", 3000, () -> cs.worker == null);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)));
    }

    @Test
    public void aDeviceWithNoAndroidIdStillStarts() {
        // The permission is granted directly and the activity is built without AppHarness. The
        // choreographer is paused so that frame callbacks do not run during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LifecycleState.RESUMED, controller.get().lifecycleRegistry.state);
        // Even with no ID from the device, androidIdBytes is 16 bytes long.
        assertEquals(16, MainActivity.androidIdBytes.length);
    }

    @Test
    public void deniedAudioEndsTheTaskAndClearsTheModel() throws Exception {
        controller = AppHarness.start(false);
        MainActivity activity = controller.get();
        // The audio permission is requested with request code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        ConnectionState cs = (ConnectionState) activity.viewModel.getValue();

        assertTrue(AppHarness.answerPermission(activity, false));
        // Denying the permission finishes the activity.
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Because the activity was finishing, destroy cancels both jobs.
        assertFalse(cs.job.isActive());
        assertFalse(cs.monitorJob.isActive());
    }

    @Test
    public void pauseStopsAndResumeRestartsTheThreadsAndFrames() throws Exception {
        controller = AppHarness.start(true);
        AppHarness.waitFor("frames", 2000, () -> PixelView.animating);
        // The three threads are kept to check afterwards that pause ended them.
        Thread poll = PollThread.current, link = LinkThread.current, receive = ScreenLockFlags.thread;
        assertTrue(poll.isAlive() && link.isAlive() && receive.isAlive());

        controller.pause();
        assertFalse(PixelView.animating);
        // pause clears the static thread fields.
        assertNull(PollThread.current);
        assertNull(LinkThread.current);
        assertNull(ScreenLockFlags.thread);
        // The link and receive threads are dead by the time pause returns. The poll thread may
        // take up to 2 s.
        assertFalse(link.isAlive() || receive.isAlive());
        poll.join(2000);
        assertFalse(poll.isAlive());

        controller.resume();
        AppHarness.waitFor("frames again", 2000, () -> PixelView.animating);
        // resume starts a new poll thread rather than reusing the old one.
        assertNotSame(poll, PollThread.current);
        assertTrue(PollThread.current.isAlive() && LinkThread.current.isAlive() && ScreenLockFlags.thread.isAlive());

        Thread receiveAgain = ScreenLockFlags.thread;
        controller.pause().stop().destroy();
        // Destroy after resume ends the receive thread again.
        assertNull(ScreenLockFlags.thread);
        assertFalse(receiveAgain.isAlive());
    }

    @Test
    public void recreationKeepsTheModelAndItsJobs() throws Exception {
        controller = AppHarness.start(true);
        MainActivity first = controller.get();
        ConnectionState cs = (ConnectionState) first.viewModel.getValue();
        // The first activity's objects are kept for identity checks after recreation.
        Object job = cs.job, monitorJob = cs.monitorJob, thread = cs.thread;

        // As ActivityController.recreate() does it, less its final window-focus step, which needs
        // a frame at once while the harness's paused choreographer waits for the clock.
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        // The model travels from the first activity to the second in this retained object.
        Object retained = first.onRetainNonConfigurationInstance();
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class);
        // The retained object is handed to the new activity as Android does across a configuration
        // change.
        shadowOf(controller.get()).setLastNonConfigurationInstance(retained);
        controller.setup(saved);
        MainActivity second = controller.get();
        assertNotSame(first, second);
        // The same model comes back with the same jobs and thread. They stay active because the
        // first activity was destroyed without finishing, unlike in the denied case.
        assertSame(cs, second.viewModel.getValue());
        assertSame(job, cs.job);
        assertSame(monitorJob, cs.monitorJob);
        assertSame(thread, cs.thread);
        assertTrue(cs.job.isActive() && cs.monitorJob.isActive());
        // The recreated activity hides its action bar again.
        assertFalse(second.getActionBar().isShowing());
    }
}
