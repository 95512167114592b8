/*
 * Runs one UDP exchange loop. It naps 50 ms at a time until waitingForReply is raised, then sends
 * the session packet and waits up to 200 ms for an answer, sending again after each timeout. A
 * reply counts only when its first three bytes equal the packet's type and session bytes. Another
 * thread can await startLatch before relying on the socket, and await stopLatch to learn that the
 * loop has exited.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * The session link: while ConnectionState.waitingForReply is set, sends the session packet of
 * ResourceLoader.buffer to the server (UDP, port 50000) and, on a reply that echoes its session,
 * stores the user's profile that follows (params.xml) and clears the flag. Runs while running.
 */
public final class LinkThread extends Thread {
    public static final int PORT = 50000;
    public static volatile boolean running;
    public static volatile Thread current;
    /** Counted down once a link thread has its socket, and once one has ended. */
    public static final CountDownLatch startLatch = new CountDownLatch(1);
    public static final CountDownLatch stopLatch = new CountDownLatch(1);

    @Override
    public void run() {
        try (DatagramSocket link = new DatagramSocket()) {
            // The timeout keeps receive from blocking, so running is rechecked and the packet
            // resent at least every 200 ms.
            link.setSoTimeout(200);
            startLatch.countDown();
            byte[] reply = new byte[1024];
            while (running) {
                if (!ConnectionState.waitingForReply) {
                    Thread.sleep(50);
                    continue;
                }
                byte[] packet = ResourceLoader.buffer;
                // type, session, id length, the id when it is 16 bytes long, seven fixed bytes
                int length = 4 + (packet[3] == 16 ? 16 : 0) + 7;
                link.send(new DatagramPacket(packet, length, RadioNetwork.address, PORT));
                DatagramPacket answer = new DatagramPacket(reply, reply.length);
                try {
                    link.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                int n = answer.getLength();
                // A reply that is too short or does not match leaves the flag set, so the loop
                // sends again.
                if (n >= 3 && reply[0] == packet[0] && reply[1] == packet[1] && reply[2] == packet[2]) {
                    if (n > 3) {
                        CoroutineUtils.writeFile(n - 3, "params.xml", Arrays.copyOfRange(reply, 3, n));
                    }
                    ConnectionState.waitingForReply = false;
                }
            }
        } catch (Exception e) {
            // Any socket failure or interrupt ends the loop; stopLatch still fires in finally.
            e.printStackTrace();
        } finally {
            stopLatch.countDown();
        }
    }
}
