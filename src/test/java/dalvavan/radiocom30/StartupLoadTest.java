/*
 * Starts a RadioServer through AppHarness, starts the app, and waits until ListenerThread.thread
 * exists. Each file the app saved through CoroutineUtils.fileFor is then compared byte for byte
 * with its copy under stubs/files. The fields taken from params.xml, the session, the status
 * screen and the listener are checked next. Finally the test reads the server's own record of
 * sessions. The server is kept in a field so tearDown closes it whether or not an assertion
 * failed.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioserver.RadioServer;
import unnamed.CoroutineUtils;
import unnamed.ListenerThread;
import unnamed.RadioNetwork;
import unnamed.RadioUsbUtils;
import unnamed.ScreenRegistry;

/** Start-up against the stand-in server: assets, progress, session packet, params.xml, screen 1, listener. */
@RunWith(RobolectricTestRunner.class)
public class StartupLoadTest {
    /**
     * Shared between the test, which opens it, and tearDown, which closes it after the test ends.
     */
    private AutoCloseable server;

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void startUpLoadsEveryAssetAppliesParamsAndShowsScreenOne() throws Exception {
        server = AppHarness.startServer();
        AppHarness.start(true);
        // Waiting on the listener rather than on a fixed delay, since starting it is the last step
        // of start-up and every asset should be on disk by then.
        AppHarness.waitFor("the listener", 60000, () -> ListenerThread.thread != null);

        for (String name : Arrays.asList("radiocom_home.webp", "radiocom_group.webp", "left_arrow.png",
                "right_arrow.png", "btn_OFF.webp", "btn_TX.webp", "btn_RX.webp", "roger_beep.raw", "tone.raw",
                "green_square.png", "qr_code_radiocom.png", "user_test.png", "clavier_num.webp", "params.xml")) {
            // The expected bytes come from the files the server sends; the actual ones are the
            // app's saved copy of the same name.
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/files", name).toPath()),
                    Files.readAllBytes(CoroutineUtils.fileFor(name).toPath()));
        }
        assertEquals(1400, RadioUsbUtils.statusBarWidth);
        assertEquals(Arrays.asList("Alice", "Lyon", "Bonjour a tous", "alice@example.org", "23456"), Arrays.asList(
                RadioNetwork.userFirstName, RadioNetwork.userCity, RadioNetwork.userPhrase, RadioNetwork.userEmail, RadioNetwork.userFolder));
        // Unlike the start-up default, the session now follows FOLDER "23456" from params.xml.
        assertEquals(23456, MainActivity.sessionState);
        assertEquals(1, ScreenRegistry.statusScreen);
        assertTrue(ListenerThread.thread.isAlive());
        // The session packet went out as 19702; the listener then announces the session from FOLDER.
        RadioServer radio = (RadioServer) server;
        // The announcement is sent from the listener thread after start-up, so it may arrive a
        // little after the checks above.
        AppHarness.waitFor("the new session announced", 5000, () -> radio.sessions.contains(23456));
        // The first recorded session is the start-up packet, sent before params.xml was applied.
        assertEquals(19702, (int) radio.sessions.get(0));
    }
}
