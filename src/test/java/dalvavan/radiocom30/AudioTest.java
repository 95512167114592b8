/*
 * Robolectric tests of the voice path. While Enter is held, the shadowed microphone's frames go
 * out as 'A' packets on the chosen channel's port. Another client's packets reach the shadowed
 * AudioTrack and the level meters. Two tests cover the receive thread when its socket or the
 * server goes away. setUp starts a server, each test starts the app through startOnChannel, and
 * tearDown destroys the activity before closing the server.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import radioserver.RadioServer;
import unnamed.AudioThread;
import unnamed.RadioNetwork;
import unnamed.RadioUsbUtils;
import unnamed.ScreenLockFlags;
import unnamed.ScreenRegistry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy canvas throws on the meter bars
public class AudioTest {
    private RadioServer server;
    /**
     * Set only by startOnChannel, and tearDown dereferences it, so every test must call
     * startOnChannel first.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = (RadioServer) AppHarness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.close();
    }

    /** Starts the app, waits for its start-up (screen 1) and chooses a channel with a digit key. */
    private MainActivity startOnChannel(int key) throws Exception {
        // Passing true starts the app with the audio permission granted; HostLifecycleTest covers
        // the denied case with false.
        controller = AppHarness.start(true);
        AppHarness.waitFor("screen 1", 60000, () -> ScreenRegistry.statusScreen == 1);
        MainActivity activity = controller.get();
        // Only ACTION_DOWN is sent. The digit chooses port 30000 plus the digit, so KEYCODE_7
        // gives 30007 in the first test.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        return activity;
    }

    /** A frame of 500 samples, 16-bit little-endian. */
    private static byte[] frame(int sample) {
        // 500 samples of 2 bytes make 1000 bytes, the size of the payload at bytes 24 to 1023 of a
        // 1024-byte packet.
        byte[] frame = new byte[1000];
        for (int k = 0; k < frame.length; k += 2) {
            // The low byte comes first: -7000 is 0xE4A8 in 16 bits, so each pair is 0xA8 then
            // 0xE4.
            frame[k] = (byte) sample;
            frame[k + 1] = (byte) (sample >> 8);
        }
        return frame;
    }

    @Test
    public void holdingEnterSendsRecordedAudioOnTheChannelAndReleaseStops() throws Exception {
        byte[] voice = frame(-7000);
        // Every read returns the same frame, so any packet the server captures must carry exactly
        // the voice bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The copy starts at byte 0 of voice, so a read larger than the 1000-byte frame
                // would throw.
                System.arraycopy(voice, 0, data, offset, size);
                try {
                    Thread.sleep(10); // a microphone gives its samples in real time
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MainActivity activity = startOnChannel(KeyEvent.KEYCODE_7);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waiting for at least 8 packets shows that capture keeps going, not that a single frame
        // slipped out.
        AppHarness.waitFor("audio on channel 7", 5000, () -> server.audioCount(30007) >= 8);
        byte[] packet = server.lastAudio(30007);
        assertEquals('A', packet[0]);
        // This checks the packet layout: the 1000 audio bytes sit at offsets 24 to 1023.
        assertArrayEquals(voice, Arrays.copyOfRange(packet, 24, 1024));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The thread must end within 2 s of the key release.
        AudioThread.current.join(2000);
        assertFalse(AudioThread.current.isAlive());
        // Packets still in flight get 100 ms to land, then the count must not grow over the next
        // 300 ms.
        Thread.sleep(100);
        int sent = server.audioCount(30007);
        Thread.sleep(300);
        assertEquals(sent, server.audioCount(30007));
        // The server's own channel 30000 receives nothing, so audio goes only to the chosen
        // channel's port.
        assertEquals(0, server.audioCount(30000));
    }

    @Test
    public void anotherClientsAudioIsPlayedAndMeteredThenSilenceZeroesTheFrames() throws Exception {
        // The listener runs on the audio thread while the test thread reads, hence copy-on-write
        // lists.
        List<byte[]> played = new CopyOnWriteArrayList<>();
        List<String> peaks = new CopyOnWriteArrayList<>(); // left/right, as the last cycle left them
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.add(data);
            peaks.add(RadioUsbUtils.leftPeak + "/" + RadioUsbUtils.rightPeak);
        });
        startOnChannel(KeyEvent.KEYCODE_3);
        // Buffers played before the key are dropped, so the wait sees only output from channel 3's
        // receive thread.
        played.clear();
        AppHarness.waitFor("the receive thread asking on channel 3", 5000, () -> !played.isEmpty());

        byte[] voice = frame(12000);
        byte[] packet = new byte[1024];
        packet[0] = 'A';
        // Bytes 3 and 4 hold the sender's session, low byte first.
        packet[3] = (byte) 12345; // the other client's session
        packet[4] = (byte) (12345 >> 8);
        System.arraycopy(voice, 0, packet, 24, 1000);
        try (DatagramSocket other = new DatagramSocket()) {
            for (int n = 0; n < 8; n++) {
                // The packets go to the server on channel 3's port, and the server relays them to
                // the app.
                other.send(new DatagramPacket(packet, 1024, InetAddress.getLoopbackAddress(), 30003));
            }
        }
        AppHarness.waitFor("the relayed voice played", 10000,
                () -> played.stream().filter(d -> Arrays.equals(voice, d)).count() == 8);
        AppHarness.waitFor("the meter up, then down in the silence", 5000,
                () -> peaks.contains("12000/12000") && peaks.get(peaks.size() - 1).equals("0/0"));
        byte[] last = played.get(played.size() - 1);
        assertArrayEquals(new byte[1000], last); // mode 0: the voice frame was zeroed in place
    }

    @Test
    public void aClosedSocketMakesTheReceiveLoopWaitRatherThanSpin() throws Exception {
        startOnChannel(KeyEvent.KEYCODE_2);
        // The receive loop's socket is closed from the test thread.
        RadioNetwork.socket.close();
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        long id = ScreenLockFlags.thread.getId(), before = cpu.getThreadCpuTime(id);
        Thread.sleep(500);
        long used = cpu.getThreadCpuTime(id) - before;
        // The loop may use at most 100 ms of CPU, a fifth of the 500 ms, which rules out a loop
        // retrying at once on every error.
        assertTrue(used + " ns of CPU in 500 ms", used < 100_000_000L);
    }

    @Test
    public void aChannelChangeRestartsTheReceiveThreadWhenTheServerIsGone() throws Exception {
        MainActivity activity = startOnChannel(KeyEvent.KEYCODE_5);
        server.close(); // no reply will end receiveLoop now
        Thread receive = ScreenLockFlags.thread;
        assertTrue(receive.isAlive());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
        // isAlive is checked with no wait, so the channel key must end the old thread before
        // dispatchKeyEvent returns.
        assertFalse(receive.isAlive());
        assertNotSame(receive, ScreenLockFlags.thread);
        assertTrue(ScreenLockFlags.thread.isAlive());
    }
}
