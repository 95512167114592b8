/*
 * Runs the app's one full-screen activity. onCreate fills the static identity bytes, reopens the
 * RadioNetwork UDP socket, resolves the server address, hooks up the PixelView, registers a
 * permission result callback, asks for microphone access and, on first creation only, starts the
 * ConnectionState coroutine jobs and worker thread. onPause and onDestroy stop the static worker
 * threads (PollThread, the ScreenLockFlags thread, LinkThread); onStart and onResume join any old
 * LinkThread and start it again. Those threads share state only through static fields, so each
 * stop clears its running flag, joins, then nulls the reference. Key handling is covered in
 * dispatchKeyEvent and onKeyDown below.
 */
package dalvavan.radiocom30;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import dalvavan.radiocom30.graphic.PixelView;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import unnamed.ActionBarController;
import unnamed.AppCompatSavedState;
import unnamed.AudioThread;
import unnamed.ActivityResultRegistry;
import unnamed.BaseActivity;
import unnamed.ConnectionLoop;
import unnamed.ConnectionState;
import unnamed.ContextListener;
import unnamed.CoroutineUtils;
import unnamed.FrameSync;
import unnamed.ImageCache;
import unnamed.ImageRenderer;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.LinkMonitor;
import unnamed.LinkThread;
import unnamed.Logger;
import unnamed.MenuData;
import unnamed.PollThread;
import unnamed.RadioNetwork;
import unnamed.RegistrationObserver;
import unnamed.ResultContract;
import unnamed.ResultRecord;
import unnamed.ScreenLockFlags;
import unnamed.ScreenRegistry;
import unnamed.UsbDriverSetup;
import unnamed.UsbReceiver;
import unnamed.InsetsHelper;
import unnamed.MainTask;
import unnamed.TouchHandler;
import unnamed.ViewModelInit;
import unnamed.ViewModelLazy;

// BaseActivity is an AppCompatActivity
public final class MainActivity extends BaseActivity {
    public static final String deviceManufacturer = Build.MANUFACTURER;
    public static final String deviceModel = Build.MODEL;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static int sessionState;
    /**
     * Set to the application context in onCreate, so it is null until the first activity instance
     * has been created.
     */
    public static Context appContext;
    /**
     * Replaced in onCreate by the Android ID encoded with StandardCharsets.UTF_8; kept when the
     * device has none.
     */
    public static byte[] androidIdBytes = new byte[16];
    /**
     * Replaced in onCreate by the version string encoded with StandardCharsets.UTF_8.
     */
    public static byte[] versionBytes = new byte[20];


    /**
     * Found in onCreate; onPause and onResume use it without a null check, so they rely on
     * onCreate having found the view.
     */
    public PixelView pixelView;
    /**
     * Gives the ConnectionState view model on each getValue call. The three ViewModelInit
     * producers differ only in their byte tag.
     */
    public final ViewModelLazy viewModel;
    /** Registered on the application context in onCreate, unregistered in onDestroy. */
    private UsbReceiver usbReceiver;

    public float lastX, lastY;

    public MainActivity() {
        // Both are registered in the constructor so they are in place before onCreate's super call
        // restores saved state.
        this.savedStateController.registry.registerProvider("androidx:appcompat", new AppCompatSavedState(this));
        this.addContextListener(new ContextListener(this));
        ViewModelInit factoryProducer = new ViewModelInit(this, (byte) 0);
        viewModel = new ViewModelLazy(
                JvmClassMappingKt.getKotlinClass(ConnectionState.class),
                new ViewModelInit(this, (byte) 1),
                factoryProducer,
                new ViewModelInit(this, (byte) 2)
        );
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Auto-repeat events while the key is held are consumed without effect, so only
                // the first down event can change state.
                if (event.getRepeatCount() == 0) {
                    ScreenRegistry manager = ScreenRegistry.instance;
                    // Nothing changes while already in state 2 or while UsbDriverSetup.status is
                    // 0. BACK and the 0 key set status to 0, and keys 1–9 and star set it to 1. So
                    // after pressing 0, Enter does nothing until another digit is pressed.
                    if (manager.getState() != 2 &&
                            UsbDriverSetup.status != 0) {
                        manager.setState(2);

                        Thread audioThreadRef = AudioThread.current;
                        // A finished Thread cannot be started again, so a new AudioThread replaces
                        // the stored one unless that one is still alive.
                        if (audioThreadRef == null || !audioThreadRef.isAlive()) {
                            audioThreadRef = new AudioThread();
                            AudioThread.current = audioThreadRef;
                            audioThreadRef.start();
                        }

                        manager.dispatch(ImageCache.instance);
                        return true;
                    }
                }
                // The key is consumed even when no state change happened, so it never reaches the
                // focused view.
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ScreenRegistry manager = ScreenRegistry.instance;
                // Release only acts after a down event actually entered state 2. A press rejected
                // at the status check leaves the state alone on release.
                if (manager.getState() == 2) {
                    manager.setState(1);
                    manager.dispatch(ImageCache.instance);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Resets to unspecified, then locks the orientation to the current one.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Application context
        Context applicationContext = this.getApplicationContext();
        // Static, so other classes can reach a Context that outlives this activity instance.
        appContext = applicationContext;

        // Encode "1.2.7"
        versionBytes = "1.2.7".getBytes(StandardCharsets.UTF_8);

        // Android ID
        String androidId = Settings.Secure.getString(this.getContentResolver(), "android_id");
        byte[] encoded = androidIdBytes;
        if (androidId != null) {
            encoded = androidId.getBytes(StandardCharsets.UTF_8);
        }
        androidIdBytes = encoded;

        // Applies the current UsbDriverSetup.status, which is 0 on a fresh process unless a key
        // handler has changed it.
        UsbDriverSetup.apply();

        // Close old socket
        DatagramSocket socket = RadioNetwork.socket;
        if (socket != null) {
            socket.close();
        }

        try {
            RadioNetwork.socket = new DatagramSocket();
        } catch (SocketException exception) {
            // ignored
        }

        try {
            // If the lookup fails, RadioNetwork.address keeps whatever value it held before.
            RadioNetwork.address = InetAddress.getByName(RadioNetwork.serverHost);
        } catch (UnknownHostException exception) {
            // ignored
        }

        this.setContentView(R.layout.activity_main);

        // Hide the action bar
        ActionBarController actionBar = this.getActionBarController();
        if (!actionBar.hidden) {
            actionBar.hidden = true;
            actionBar.updateVisibility(false);
        }

        // Get pixel view
        this.pixelView = this.findViewById(R.id.id_pixel_view);

        PixelView pv = this.pixelView;
        if (pv != null) {
            pv.setOnTouchListener(new TouchHandler(this));
        }

        // Posted to the view's queue, so MainTask tag 1 runs on the UI thread after onCreate
        // returns.
        this.pixelView.post(new MainTask(this, (byte) 1));

        // Register the permission result contract
        ResultContract permissionObj = new ResultContract((byte) 1);

        Logger callback = new Logger();

        ActivityResultRegistry registry = this.activityResultRegistry;

        // The shared counter makes each registration key unique, for example "activity_rq#0", then
        // "activity_rq#1".
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();

        LinkedHashMap valueMap = registry.keyToLifecycleContainers;
        LifecycleRegistry lifecycle = this.lifecycleRegistry;

        LifecycleState state = lifecycle.state;
        // Registration must happen before STARTED. onCreate runs in CREATED, so this check passes
        // here but would throw if the block were moved to onStart or later.
        if (state.compareTo(LifecycleState.STARTED) >= 0) {
            String exceptionMessage = "LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.state + ". LifecycleOwners must call register before they are STARTED.";
            throw new IllegalStateException(exceptionMessage);
        }
        registry.registerKey(key);
        // Reuses the lifecycle container already stored for this key, or creates one bound to this
        // activity's lifecycle.
        ResultRecord resourceRecord = (ResultRecord) valueMap.get(key);
        if (resourceRecord == null) {
            resourceRecord = new ResultRecord(lifecycle);
        }
        RegistrationObserver resourceObserver = new RegistrationObserver(registry, key, callback, permissionObj);
        resourceRecord.lifecycle.addObserver(resourceObserver);
        resourceRecord.observers.add(resourceObserver);
        valueMap.put(key, resourceRecord);

        // Request permissions
        if (ImageRenderer.checkAudioPermission(this) != 0) {
            String[] permissions = { "android.permission.RECORD_AUDIO" };
            HashSet<Integer> permissionSet = new HashSet<>();

            if (TextUtils.isEmpty(permissions[0])) {
                String message = "Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values";
                throw new IllegalArgumentException(message);
            }
            // With the single RECORD_AUDIO entry, this test is false, the set stays empty and
            // missingCount is 0. The else branch then requests the permission with code 200, which
            // onRequestPermissionsResult checks.
            if (Build.VERSION.SDK_INT < 33
                    && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                permissionSet.add(0);
            }
            int missingCount = permissionSet.size();
            String[] filtered = missingCount > 0 ? new String[1 - missingCount] : permissions;

            if (missingCount > 0) {
                if (missingCount != 1) {
                    if (!permissionSet.contains(0)) {
                        filtered[0] = permissions[0];
                    }
                    this.requestPermissions(permissions, 200);
                }
            } else {
                this.requestPermissions(permissions, 200);
            }
        }

        // Start the view-model jobs and thread on first creation
        if (savedInstanceState == null) {
            ConnectionState cs = (ConnectionState) this.viewModel.getValue();
            Job job = cs.job;
            // Launches a new IO job only when there was none or the previous one is no longer
            // active.
            if (job == null || !job.isActive()) {
                CoroutineScope scope = CoroutineUtils.scopeOf(cs);
                cs.job = CoroutineUtils.launch(
                        scope,
                        Dispatchers.getIO(),
                        new LinkMonitor(cs, null),
                        2
                );
            }

            cs = (ConnectionState) this.viewModel.getValue();
            // The worker thread is created once per ConnectionState. The reference is kept, so a
            // recreated activity finds it and does not start another.
            if (cs.thread == null) {
                Runnable runnable = new MainTask(this, (byte) 2);
                Thread thread = new Thread(runnable);
                thread.start();
                cs.thread = thread;
            }

            cs = (ConnectionState) this.viewModel.getValue();
            if (cs.monitorJob == null) {
                cs.monitorJob = CoroutineUtils.launch(
                        CoroutineUtils.scopeOf(cs),
                        null,
                        new ConnectionLoop(null, null),
                        3
                );
            }
        }

        // Register USB broadcast receiver
        UsbReceiver receiver = usbReceiver = new UsbReceiver();

        // Listens for USB attach, detach and permission results.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("android.hardware.usb.action.USB_PERMISSION");

        Context context = ImageRenderer.getContext();
        // On API 33 and later RECEIVER_EXPORTED is passed; below it, 0 keeps the default.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, null, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, null, 0);
        }
    }

    /**
     * Unregisters the USB receiver, stops the poll thread and the ScreenLockFlags thread. Any
     * throwable, including InterruptedException from join, is rethrown unchecked.
     */
    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            ImageRenderer.getContext().unregisterReceiver(usbReceiver);

            // Interrupts the poll thread and drops the reference so the next onResume creates a
            // fresh one.
            Thread pollThread = PollThread.current;
            if (pollThread != null) {
                pollThread.interrupt();
                PollThread.current = null;
            }

            ScreenRegistry manager = ScreenRegistry.instance;
            // State 0 is also set in onPause; dispatchKeyEvent can only reach state 2 from a state
            // other than 2.
            manager.setState(0);

            // Under the lock of UsbDriverSetup.stopThread/startThread, which the ConnectionLoop calls
            // from its own thread: a restart cannot slip between the stop and the join.
            synchronized (UsbDriverSetup.class) {
                // Clearing the flag before join lets the thread's loop see it and exit. join then
                // blocks this (UI) thread until it has.
                ScreenLockFlags.running = false;

                Thread threadRef = ScreenLockFlags.thread;
                if (threadRef != null) {
                    threadRef.join();
                }

                ScreenLockFlags.thread = null;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final boolean onKeyDown(int code, KeyEvent event) {
        // Only the first event of a press is handled. Auto-repeats, and a null event, are consumed
        // by the final return true.
        if (event != null && event.getRepeatCount() == 0) {
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK - Quitter
                    RadioNetwork.port = 30000;
                    UsbDriverSetup.status = 0;
                    UsbDriverSetup.apply();
                    Toast.makeText(this, "AU REVOIR", Toast.LENGTH_SHORT).show();
                    this.finishAffinity();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right step FrameSync backwards and forwards. Up and down only show
                    // a toast.
                    FrameSync.previous();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    FrameSync.next();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    Toast.makeText(this, "HAUT Détecté", Toast.LENGTH_SHORT).show();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    Toast.makeText(this, "BAS Détecté", Toast.LENGTH_SHORT).show();
                    return true;
                case KeyEvent.KEYCODE_0:
                    // Each digit key sets the port to 30000 plus the digit, for example 7 gives
                    // 30007, and star gives 30010. Only 0 sets status 0; all the others set 1.
                    // apply is called after both fields are written.
                    RadioNetwork.port = 30000;
                    UsbDriverSetup.status = 0;
                    UsbDriverSetup.apply();
                    return true;

                case KeyEvent.KEYCODE_1:
                    RadioNetwork.port = 30001;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_2:
                    RadioNetwork.port = 30002;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_3:
                    RadioNetwork.port = 30003;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_4:
                    RadioNetwork.port = 30004;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_5:
                    RadioNetwork.port = 30005;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_6:
                    RadioNetwork.port = 30006;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_7:
                    RadioNetwork.port = 30007;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_8:
                    RadioNetwork.port = 30008;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_9:
                    RadioNetwork.port = 30009;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                case KeyEvent.KEYCODE_STAR:
                    RadioNetwork.port = 30010;
                    UsbDriverSetup.status = 1;
                    UsbDriverSetup.apply();
                    return true;
                default:
                    // Unlisted keys show their numeric key code in a toast and are then passed to
                    // the superclass.
                    Toast.makeText(this, "Touche détectée: " + code, Toast.LENGTH_SHORT).show();
                    return super.onKeyDown(code, event);
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        try {
            super.onPause();

            RadioNetwork.lastCommand = -1;

            Thread pollThread = PollThread.current;
            if (pollThread != null) {
                pollThread.interrupt();
                PollThread.current = null;
            }

            ScreenRegistry manager = ScreenRegistry.instance;
            manager.setState(0);

            // Clearing the flag and removing the frame callback stops the per-frame drawing while
            // paused. The next onResume then takes the MainTask branch unless something has set
            // the flag again.
            PixelView.animating = false;

            Choreographer.getInstance().removeFrameCallback(this.pixelView.frameCallback);

            Thread threadRef;
            // Under the lock of UsbDriverSetup.stopThread/startThread, as in onDestroy.
            synchronized (UsbDriverSetup.class) {
                ScreenLockFlags.running = false;

                threadRef = ScreenLockFlags.thread;
                if (threadRef != null) {
                    threadRef.join();
                }
                ScreenLockFlags.thread = null;
            }

            LinkThread.running = false;

            threadRef = LinkThread.current;
            if (threadRef != null) {
                threadRef.join();
            }
            LinkThread.current = null;

            // Both latches are counted down only after the LinkThread has been joined.
            LinkThread.startLatch.countDown();
            LinkThread.stopLatch.countDown();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // An empty results array means the request was interrupted, and is treated like a denial:
        // without the microphone, the whole task is finished and removed.
        if (requestCode == 200
                && (results.length == 0 || results[0] != android.content.pm.PackageManager.PERMISSION_GRANTED)) {

            this.finishAndRemoveTask();
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();

            // API 30 and later use WindowInsetsController to hide the status bar. Older versions
            // fall back to the legacy fullscreen and immersive-sticky flags.
            if (Build.VERSION.SDK_INT >= 30) {
                RadioNetwork.setDecorFitsSystemWindows(this.getWindow(), true);

                ActionBarController actionBar = this.getActionBarController();
                // The action bar is hidden again here, as in onCreate. The flag check makes
                // repeated calls do nothing once it is hidden.
                if (!actionBar.hidden) {
                    actionBar.hidden = true;
                    actionBar.updateVisibility(false);
                }

                WindowInsetsController insetsController = this.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                }

                insetsController = this.getWindow().getInsetsController();
                if (insetsController != null) {
                    InsetsHelper.configureInsets(insetsController);
                }
            } else {
                RadioNetwork.setDecorFitsSystemWindows(this.getWindow(), false);

                ActionBarController actionBar = this.getActionBarController();
                if (actionBar != null && !actionBar.hidden) {
                    actionBar.hidden = true;
                    actionBar.updateVisibility(false);
                }

                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            if (!PixelView.animating) {
                this.pixelView.post(new MainTask(this, (byte) 0));
            } else {
                Choreographer.getInstance().postFrameCallback(this.pixelView.frameCallback);
            }

            UsbDriverSetup.resume();

            Thread pollThread = PollThread.current;
            // A poll thread is started only when none is recorded. onPause and onDestroy clear the
            // reference after interrupting it.
            if (pollThread == null) {
                pollThread = new PollThread();
                PollThread.current = pollThread;
                pollThread.start();
            }

            // Stops any running LinkThread and joins it, waits 200 ms on the UI thread, then
            // starts a new one. onStart runs the same sequence, so a normal start followed by
            // resume joins and restarts the LinkThread twice.
            LinkThread.running = false;

            Thread threadRef = LinkThread.current;
            if (threadRef != null) {
                threadRef.join();
            }

            LinkThread.current = null;
            Thread.sleep(200);

            if (!LinkThread.running) {
                LinkThread.running = true;
                Thread lt = new LinkThread();
                lt.start();
                LinkThread.current = lt;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onStart() {
        try {
            super.onStart();

            // For each of the ids 3, 1 and 4, MenuData.init is called only when
            // ImageRenderer.query returns 0 for that id.
            if (ImageRenderer.query(3) == 0) {
                MenuData.init(3);
            }
            if (ImageRenderer.query(1) == 0) {
                MenuData.init(1);
            }
            if (ImageRenderer.query(4) == 0) {
                MenuData.init(4);
            }

            UsbDriverSetup.resume();

            LinkThread.running = false;

            Thread threadRef = LinkThread.current;
            if (threadRef != null) {
                threadRef.join();
            }

            LinkThread.current = null;
            Thread.sleep(200);

            if (!LinkThread.running) {
                LinkThread.running = true;
                Thread lt = new LinkThread();
                lt.start();
                LinkThread.current = lt;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so no throws clause is needed.
        // Erasure makes the cast unchecked, so the original throwable, checked or not, propagates
        // unchanged. Callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
