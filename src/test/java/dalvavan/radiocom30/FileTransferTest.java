/*
 * Tests file transfers. One test stores a single file through a start request and fetches a new
 * speaker's picture and details once that speaker's audio arrives. The other checks that a TCP
 * transfer reset by its peer mid-file makes receiveFile return false. Stored files are compared
 * byte for byte with the copies under stubs/files that the server serves.
 */
package dalvavan.radiocom30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import radioserver.RadioServer;
import unnamed.CoroutineUtils;
import unnamed.FileChecker;
import unnamed.ListenerThread;
import unnamed.RadioNetwork;
import unnamed.RadioUsbUtils;
import unnamed.ResourceLoader;

/** Transfers served by the LinkMonitor after start-up: a start request, and a new speaker's files. */
@RunWith(RobolectricTestRunner.class)
// Legacy graphics throw on a bar drawn past the bitmap's edge, which would end the receive thread.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileTransferTest {
    /**
     * IOException is rethrown unchecked so that the helper can be called inside the waitFor
     * lambda.
     */
    private static byte[] bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aStartRequestAndANewSpeakersFilesAreStored() throws Exception {
        try (RadioServer server = (RadioServer) AppHarness.startServer();
             DatagramSocket speaker = new DatagramSocket()) {
            AppHarness.start(true);
            // ListenerThread.thread being set marks the end of start-up.
            AppHarness.waitFor("start-up", 60000, () -> ListenerThread.thread != null);

            // A start request: RadioUsbUtils.receiveFile stores the label with ".png".
            ResourceLoader.load("12345.png", 12345, 1);
            // The comparison runs at once, so load must return only after the file is written.
            assertArrayEquals(bytes(new File("stubs/files/12345.png")), bytes(CoroutineUtils.fileFor("12345.png")));
            assertFalse(FileChecker.check("12345.png"));

            // Client 12345 speaks on the app's channel: the server relays its audio to the app, whose
            // receive loop calls setChannel(12345), which fetches its picture (2.png) and client.xml.
            byte[] audio = new byte[1024];
            audio[0] = 'A';
            audio[3] = (byte) (12345 & 0xFF);
            audio[4] = (byte) (12345 >> 8);
            // The packet goes to RadioNetwork.port, the server port of the app's current channel.
            DatagramPacket packet = new DatagramPacket(audio, 1024, InetAddress.getLoopbackAddress(), RadioNetwork.port);
            byte[] picture = bytes(new File("stubs/files/12345/2.png"));
            // A packet is sent on every poll, so a datagram that was lost, or sent before the app
            // listened, is repeated until the details appear.
            AppHarness.waitFor("the speaker's details", 30000, () -> {
                try {
                    speaker.send(packet);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // FOLDER is the last field parsed, 2.png is fetched before client.xml
                return "12345".equals(RadioNetwork.speakerFolder)
                        && Arrays.equals(picture, bytes(CoroutineUtils.fileFor("2.png")));
            });
            assertEquals(Arrays.asList("Bruno", "Nantes", "Ici Bruno"),
                    Arrays.asList(RadioNetwork.speakerFirstName, RadioNetwork.speakerCity, RadioNetwork.speakerPhrase));
            // The server's served list must include both paths, which shows the app requested
            // them.
            assertTrue(server.served.containsAll(Arrays.asList("12345/2.png", "12345/client.xml")));
        }
    }

    @Test
    public void aTransferCutByAConnectionResetIsAFailure() throws Exception {
        // receiveFile is called without starting the app, so the context and host it uses are set
        // here.
        MainActivity.appContext = RuntimeEnvironment.getApplication();
        RadioNetwork.serverHost = "127.0.0.1";
        // receiveFile connects to this socket: port 50000 on loopback, with a backlog of one.
        try (ServerSocket server = new ServerSocket(50000, 1, InetAddress.getLoopbackAddress())) {
            Thread cut = new Thread(() -> {
                try (Socket client = server.accept()) {
                    // header of "cut": request 1, name, 0, one block, 100 bytes; then half of them
                    client.getOutputStream().write(new byte[] {0, 1, 0, 3, 'c', 'u', 't', 0, 1, 0, 100, 0, 0, 0});
                    client.getOutputStream().write(new byte[50]);
                    // The pause lets receiveFile read the 50 bytes and block waiting for the rest.
                    Thread.sleep(300);
                    // SO_LINGER with a timeout of 0 makes close send a reset instead of a normal
                    // end of stream.
                    client.setSoLinger(true, 0); // the close resets the connection
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            cut.start();
            assertFalse(RadioUsbUtils.receiveFile());
            // The join makes sure the peer thread has finished before the server socket closes.
            cut.join();
        }
    }
}
