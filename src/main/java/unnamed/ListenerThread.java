/*
 * Every 500 ms, compares MainActivity.sessionState with the session stored in bytes 1 and 2 of the
 * session packet. When they differ, it writes the new session into the packet under bufferLock,
 * raises waitingForReply and holds the lock until LinkThread clears the flag, so no file request
 * can use the buffer in the meantime.
 */
package unnamed;

import dalvavan.radiocom30.MainActivity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Started after start-up: listens for the session to change (params.xml's FOLDER sets it after the
 * session packet went out) and announces the new one to the server through the link thread, with
 * the packet StartupLoader built. stopped is set when it ends.
 */
public final class ListenerThread extends Thread {
    public static volatile Thread thread;
    public static volatile boolean stopped;

    @Override
    public void run() {
        stopped = false;
        byte[] packet = ResourceLoader.buffer;
        try {
            while (true) {
                int session = MainActivity.sessionState;
                // The session is stored low byte first: 0x10 then 0x27 reads back as 0x2710.
                int announced = (packet[1] & 0xFF) | ((packet[2] & 0xFF) << 8);
                // Only a packet of type 1 with a session in 0x2710..0xFFFF is announced again;
                // other values are ignored.
                if (packet[0] == 1 && session != announced && session >= 0x2710 && session <= 0xFFFF) {
                    ReentrantLock lock = ResourceLoader.bufferLock;
                    lock.lock();
                    try {
                        packet[1] = (byte) (session & 0xFF);
                        packet[2] = (byte) ((session >> 8) & 0xFF);
                        ConnectionState.waitingForReply = true;
                        while (ConnectionState.waitingForReply) {
                            Thread.sleep(100);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // interrupted: the listener ends
        } finally {
            // stopped is set however run ends, including an interrupt during any sleep.
            stopped = true;
        }
    }
}
