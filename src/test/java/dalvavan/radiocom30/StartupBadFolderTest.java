/*
 * Starts the app against a local RadioServer whose params.xml has the FOLDER "abc". It takes the
 * start-up thread from the view model's ConnectionState and waits up to a minute for it to end. It
 * then checks the values read from the file and that sessionState is still 19702. It also checks
 * that the status bar reached 1400 and that ListenerThread.thread is running.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioserver.RadioServer;
import unnamed.ConnectionState;
import unnamed.ListenerThread;
import unnamed.RadioNetwork;
import unnamed.RadioUsbUtils;

/** A FOLDER that is not a number keeps the default session; start-up still ends with the listener. */
@RunWith(RobolectricTestRunner.class)
public class StartupBadFolderTest {
    @Test
    public void aFolderThatIsNotANumberKeepsTheDefaultSessionAndStartsTheListener() throws Exception {
        File folder = Files.createTempDirectory("radio").toFile();
        Files.write(new File(folder, "params.xml").toPath(),
                "<P><PRENOM>Zoe</PRENOM><FOLDER>abc</FOLDER></P>".getBytes(StandardCharsets.UTF_8));
        // Set before the app starts, so its connection goes to the server opened on the next line
        // rather than to a remote host.
        RadioNetwork.serverHost = "127.0.0.1";
        try (RadioServer server = RadioServer.start(folder)) {
            MainActivity activity = AppHarness.start(true).get();
            // The thread is captured once, so the wait below watches this exact thread even if the
            // view model's value changes later.
            Thread startUp = ((ConnectionState) activity.viewModel.getValue()).thread;
            AppHarness.waitFor("the start-up thread to end", 60000, () -> !startUp.isAlive());

            assertEquals("Zoe", RadioNetwork.userFirstName);
            assertEquals("abc", RadioNetwork.userFolder);
            // 19702 is also the session the packet is sent with in StartupLoadTest, so "abc" left
            // the session unchanged instead of failing start-up.
            assertEquals(19702, MainActivity.sessionState);
            assertEquals(1400, RadioUsbUtils.statusBarWidth);
            assertTrue(ListenerThread.thread.isAlive());
        }
    }
}
