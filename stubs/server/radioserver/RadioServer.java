/*
 * Stand-in for the Radiocom radio server (the remote machine at 203.0.113.10 that commands the
 * clients), for tests and the start command, all on 127.0.0.1:
 * - TCP :50000 serves files of a folder. Request: kind (1 start, 2 connect), id (low, high), name
 *   length, name. The file is <folder>/<id>/<name>, else <folder>/<name>. Reply: header as
 *   RadioUsbUtils.readPacketHeader reads it (kind, id low/high, label length, label (the name, without
 *   ".png" for a start request), 0, block count low/high, size in 4 bytes low first), the bytes,
 *   then the connection closes. A missing file closes the connection with no header.
 * - UDP :50000 answers a session packet (1, session low/high, id length, id, ...) with its first
 *   three bytes and the user's params.xml (<folder>/<android id>/params.xml, else <folder>/params.xml).
 * - UDP :30000..30010 (the channels): an 'A' audio packet (1024 bytes, session in bytes 3-4, frame
 *   from 24) is queued for every other client of that channel; an "R." request gets the next queued
 *   frame (mode 1, the speaker's session in bytes 3-4) or a silent reply (mode 0, the server's id
 *   10001), 'A' type, a sequence byte that changes with each reply.
 */
package radioserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class RadioServer implements AutoCloseable {
    public static final int FILE_PORT = 50000, SESSION_PORT = 50000, FIRST_CHANNEL = 30000, CHANNELS = 11;
    static final int SERVER_ID = 10001;

    private final File folder;
    private final ServerSocket files;
    private final List<DatagramSocket> udp = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    /** Sessions announced by session packets, in order. */
    public final List<Integer> sessions = new CopyOnWriteArrayList<>();
    /** File requests served, as "id/name". */
    public final List<String> served = new CopyOnWriteArrayList<>();
    private final AtomicIntegerArray audioCount = new AtomicIntegerArray(CHANNELS);
    private final AtomicReferenceArray<byte[]> lastAudio = new AtomicReferenceArray<>(CHANNELS);

    public static RadioServer start(File folder) throws IOException {
        return new RadioServer(folder);
    }

    private RadioServer(File folder) throws IOException {
        this.folder = folder;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        files = new ServerSocket();
        files.setReuseAddress(true);
        files.bind(new InetSocketAddress(loopback, FILE_PORT));
        run("files", this::serveFiles);
        DatagramSocket session = bind(loopback, SESSION_PORT);
        run("session", () -> serveSessions(session));
        for (int c = 0; c < CHANNELS; c++) {
            DatagramSocket channel = bind(loopback, FIRST_CHANNEL + c);
            int index = c;
            run("channel" + c, () -> serveChannel(index, channel));
        }
    }

    /** 'A' audio packets received on a channel port, and the last one. */
    public int audioCount(int port) {
        return audioCount.get(port - FIRST_CHANNEL);
    }

    public byte[] lastAudio(int port) {
        return lastAudio.get(port - FIRST_CHANNEL);
    }

    private DatagramSocket bind(InetAddress address, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, port));
        udp.add(socket);
        return socket;
    }

    private interface Loop {
        void run() throws IOException;
    }

    private void run(String name, Loop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException closed) {
                // the socket was closed: the loop ends
            }
        }, "radioserver-" + name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    private File find(String dir, String name) {
        File own = new File(new File(folder, dir), name);
        return own.isFile() ? own : new File(folder, name);
    }

    private void serveFiles() throws IOException {
        while (true) {
            try (Socket client = files.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                int kind = in.readUnsignedByte();
                int id = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                byte[] nameBytes = new byte[in.readUnsignedByte()];
                in.readFully(nameBytes);
                String name = new String(nameBytes, StandardCharsets.UTF_8);
                File file = find(Integer.toString(id), name);
                if (!file.isFile()) {
                    continue;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                byte[] label = (kind == 1 ? name.replaceFirst("\\.png$", "") : name).getBytes(StandardCharsets.UTF_8);
                int blocks = (data.length + 4095) / 4096;
                byte[] out = new byte[4 + label.length + 7 + data.length];
                out[0] = (byte) kind;
                out[1] = (byte) id;
                out[2] = (byte) (id >> 8);
                out[3] = (byte) label.length;
                System.arraycopy(label, 0, out, 4, label.length);
                int p = 4 + label.length + 1;
                out[p++] = (byte) blocks;
                out[p++] = (byte) (blocks >> 8);
                for (int k = 0; k < 4; k++) {
                    out[p++] = (byte) (data.length >> (8 * k));
                }
                System.arraycopy(data, 0, out, p, data.length);
                OutputStream os = client.getOutputStream();
                os.write(out);
                os.flush();
                served.add(id + "/" + name);
            } catch (IOException e) {
                if (files.isClosed()) {
                    throw e;
                }
            }
        }
    }

    private void serveSessions(DatagramSocket socket) throws IOException {
        byte[] in = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(in, in.length);
            socket.receive(packet);
            if (packet.getLength() < 4 || in[0] != 1) {
                continue;
            }
            sessions.add((in[1] & 0xFF) | ((in[2] & 0xFF) << 8));
            int idLength = in[3] == 16 && packet.getLength() >= 20 ? 16 : 0;
            File params = find(new String(in, 4, idLength, StandardCharsets.UTF_8), "params.xml");
            byte[] profile = params.isFile() ? Files.readAllBytes(params.toPath()) : new byte[0];
            byte[] reply = Arrays.copyOf(in, 3 + profile.length);
            System.arraycopy(profile, 0, reply, 3, profile.length);
            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
        }
    }

    private void serveChannel(int index, DatagramSocket socket) throws IOException {
        Map<SocketAddress, ArrayDeque<byte[]>> clients = new HashMap<>();
        byte[] in = new byte[1024];
        int sequence = 0;
        while (true) {
            DatagramPacket packet = new DatagramPacket(in, in.length);
            socket.receive(packet);
            SocketAddress from = packet.getSocketAddress();
            ArrayDeque<byte[]> queue = clients.computeIfAbsent(from, k -> new ArrayDeque<>());
            if (in[0] == 'A' && packet.getLength() == 1024) {
                byte[] audio = Arrays.copyOf(in, 1024);
                audioCount.incrementAndGet(index);
                lastAudio.set(index, audio);
                for (Map.Entry<SocketAddress, ArrayDeque<byte[]>> client : clients.entrySet()) {
                    if (!client.getKey().equals(from) && client.getValue().size() < 50) {
                        client.getValue().add(audio);
                    }
                }
            } else if (in[0] == 'R' && in[1] == '.') {
                byte[] audio = queue.poll();
                byte[] reply = new byte[audio == null ? 24 : 1024];
                int speaker = SERVER_ID;
                if (audio != null) {
                    System.arraycopy(audio, 24, reply, 24, 1000);
                    speaker = (audio[3] & 0xFF) | ((audio[4] & 0xFF) << 8);
                    reply[7] = 1;
                }
                reply[0] = 'A';
                reply[1] = (byte) ++sequence;
                reply[3] = (byte) speaker;
                reply[4] = (byte) (speaker >> 8);
                socket.send(new DatagramPacket(reply, reply.length, from));
            }
        }
    }

    @Override
    public void close() throws IOException {
        files.close();
        for (DatagramSocket socket : udp) {
            socket.close();
        }
        for (Thread thread : threads) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
