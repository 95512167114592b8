/*
 * Owns the shared byte buffers for the session packet and for one file request, plus the flags
 * that hand a request to another thread and wait for it. request encodes the name into
 * requestData, raises the receive and connecting flags, then sets startRequested or
 * connectRequested and polls every 20 ms until the other side clears it. All of this runs under
 * bufferLock, which ListenerThread also holds while the session is re-sent, so requests and
 * session changes never overlap.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The session packet that StartupLoader builds (sent by LinkThread), and the file requests that the
 * LinkMonitor serves over TCP. A request is: kind (1 start, 2 connect), the folder or client id
 * (low byte, then high), the name's length, then the name in UTF-8.
 */
public final class ResourceLoader {
    /** The session packet: type, session (low, high), id length, id, fixed bytes. */
    public static final byte[] buffer = new byte[32];
    /** Guards the session packet and the request, one user at a time. */
    public static final ReentrantLock bufferLock = new ReentrantLock();
    public static final byte[] requestData = new byte[260];
    public static volatile int requestLength;
    /** The name of the file being requested, while its request runs. */
    static volatile String pending;

    private ResourceLoader() {}

    /** Fetches a file of a server folder (0x2711 holds the app's assets). */
    public static void loadResource(String name, int folder, int kind) throws InterruptedException {
        request(name, folder, kind, false);
    }

    /** Fetches a client's file (kind 1: its picture "id.png", stored by RadioUsbUtils.receiveFile). */
    public static void load(String name, int id, int kind) throws InterruptedException {
        request(name, id, kind, false);
    }

    /**
     * Builds the request and raises startRequested (kind 1) or connectRequested (any other kind),
     * then returns once the LinkMonitor has served it and cleared the flag.
     */
    static void request(String name, int id, int kind, boolean speaker) throws InterruptedException {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // The name is encoded before the lock is taken. A second caller waits here until the first
        // request has been served and its flags are cleared.
        bufferLock.lock();
        try {
            requestData[0] = (byte) kind;
            requestData[1] = (byte) (id & 0xFF);
            // The id is stored low byte first: 0x2711 becomes 0x11, then 0x27.
            requestData[2] = (byte) ((id >> 8) & 0xFF);
            // The length fits in one byte, so the name must be at most 255 UTF-8 bytes.
            requestData[3] = (byte) bytes.length;
            System.arraycopy(bytes, 0, requestData, 4, bytes.length);
            // For example, "2.png" is 5 bytes, so requestLength is 9.
            requestLength = 4 + bytes.length;
            pending = name;
            ConnectionState.connecting = true;
            if (speaker) {
                ReceiveState.receiving_q = true;
            } else {
                ReceiveState.receiving_response = true;
            }
            if (kind == 1) {
                ConnectionState.startRequested = true;
                while (ConnectionState.startRequested) {
                    Thread.sleep(20);
                }
            } else {
                ConnectionState.connectRequested = true;
                while (ConnectionState.connectRequested) {
                    Thread.sleep(20);
                }
            }
        } finally {
            // Runs even when the wait is interrupted, so FileChecker stops reporting the name and
            // the next caller finds every flag cleared.
            pending = null;
            ReceiveState.receiving_q = false;
            ReceiveState.receiving_response = false;
            ConnectionState.connecting = false;
            bufferLock.unlock();
        }
    }
}
