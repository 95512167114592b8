/*
 * Static helpers built around USB device setup. setupUsbDevice compares the device's vendor and
 * product IDs against a fixed set of pairs. Each match sends its own sequence of control requests
 * on the given connection and hands the connection to a transfer thread, startTransfer or a
 * DeviceMonitorTask, appending progress to the shared static log string. stopThread and
 * startThread manage the ScreenLockFlags thread through its static running flag and thread field.
 * setChannel requests two files for a channel, waits on ReceiveState flags, then copies client.xml
 * fields into RadioNetwork. The class also holds canvas text drawing under PixelView.lock,
 * system-property parsing, clamping helpers and an unchecked rethrow.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import dalvavan.radiocom30.graphic.PixelView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// Setup USB driver
public final class UsbDriverSetup {

    public static int status;
    public static UsbDevice usbDevice;
    public static UsbManager usbManager;
    /**
     * setupUsbDevice takes its own connection parameter, which shadows this field inside that
     * method.
     */
    public static UsbDeviceConnection connection;
    /**
     * Human-readable setup log; every branch of setupUsbDevice appends to it by building a new
     * string, and nothing in this class clears it.
     */
    public static String log = "";

    /**
     * Keeps no state: parent is ignored, and every other member of the class is static.
     */
    public UsbDriverSetup(RadioNetwork parent) {

    }

    // Stops the background thread and starts it again (synchronized: the ConnectionLoop calls it
    // from its own thread while the activity stops and starts it on the main thread)
    public static synchronized void stopThread () {
        try {
            // The flag is cleared before join so that startThread, called at the end, sees it
            // false and creates a fresh thread.
            ScreenLockFlags.running = false;
            Thread thread = ScreenLockFlags.thread;
            if (thread != null) {
                // join runs while the class lock is held, so a concurrent startThread or
                // stopThread waits until the old thread has exited.
                thread.join();
            }
            ScreenLockFlags.thread = null;
            startThread();
        } catch (InterruptedException e) {
            // sneakyThrow never returns; the throw only ends this path, letting the
            // InterruptedException escape undeclared.
            throw sneakyThrow(e);
        }
    }

    // Starts the background thread if it is not running
    public static synchronized void startThread () {
        if (!ScreenLockFlags.running) {
            ScreenLockFlags.running = true;
            Thread t = new ScreenLockFlags();
            t.start();
            // Stored after start, but both methods are synchronized, so stopThread cannot see the
            // flag set while this field is still null.
            ScreenLockFlags.thread = t;
        }
    }

    // After a port/status change: restart the receive thread on the new port
    public static void apply () { stopThread(); }

    /**
     * Starts a thread only when running is false; a running thread is left alone.
     */
    public static void resume () { startThread(); }

    /**
     * Starts at 0, below the clamped minimum of 10001, so the first call that gets past the
     * throttle always proceeds.
     */
    public static int frequency = 0;
    /**
     * Throttle for setChannel: of the calls that pass the range and repeat checks, five are
     * ignored and the sixth is processed.
     */
    public static int skipCounter = 5;

    /**
     * Fetches and parses the data for channel i. frequency changes only at the end, so an
     * InterruptedException from a sleep leaves the old value.
     */
    public static void setChannel(int i) throws InterruptedException {
        // Low values are raised but high ones are dropped: 5 becomes 10001, while 40000 returns
        // without doing anything.
        if (i < 10001) { i = 10001; }
        if (i > 32896) { return; }
        if (i == frequency) { return; }
        // Post-decrement: starting from 5, calls see 5, 4, 3, 2, 1 and return; the sixth sees 0,
        // falls through, and the counter (now -1) is reset to 5.
        if (skipCounter-- > 0) { return; }
        skipCounter = 5;
        FileRequester.requestPq("2.png", i, 2);
        // Polls every 100 ms until both ReceiveState flags clear, so client.xml is requested only
        // after 2.png has finished; the wait has no upper bound.
        while (ReceiveState.receiving_q || ReceiveState.receiving_response) { Thread.sleep(100); }
        FileRequester.requestPq("client.xml", i, 2);
        while (ReceiveState.receiving_q || ReceiveState.receiving_response) { Thread.sleep(100); }

        byte[] data_q = new byte[1024];
        // At most the buffer's 1024 bytes can be decoded. A count of 0 or less skips parsing, but
        // frequency is still updated below.
        int nbytes_q = CoroutineUtils.readFile(4, "client.xml", data_q);
        if (nbytes_q > 0) {
            try {
                String xml = new String(data_q, 0, nbytes_q, StandardCharsets.UTF_8);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(xml));
                int eventType1 = xpp.getEventType();
                // nextText leaves the parser on the tag's END_TAG, and the next() at the bottom of
                // the loop steps past it.
                while (eventType1 != XmlPullParser.END_DOCUMENT) {
                    // getName returns null for text and document events, hence the null check
                    // before switching on it.
                    String tag = xpp.getName();
                    if (eventType1 == XmlPullParser.START_TAG) {
                        if (tag != null) {
                            switch (tag) {
                                case "FOLDER": {
                                    String text = xpp.nextText();
                                    RadioNetwork.speakerFolder = text;
                                    break;
                                }
                                case "FOND": {
                                    // FOND and EMAIL text is consumed and discarded.
                                    xpp.nextText();
                                    break;
                                }
                                case "EMAIL": {
                                    xpp.nextText();
                                    break;
                                }
                                case "PHRASE": {
                                    String text = xpp.nextText();
                                    RadioNetwork.speakerPhrase = text;
                                    break;
                                }
                                case "VILLE": {
                                    String text = xpp.nextText();
                                    RadioNetwork.speakerCity = text;
                                    break;
                                }
                                case "PRENOM": {
                                    String text = xpp.nextText();
                                    RadioNetwork.speakerFirstName = text;
                                    break;
                                }
                            }
                        }
                    }
                    eventType1 = xpp.next();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }

        // Reached even when the read or the parse failed, so later calls with the same i return
        // early.
        frequency = i;
    }

    /**
     * A null device fails every test and ends in the unknown branch, the only place context is
     * used. Each known branch appends to log; all but the first claim interface 0 before sending
     * requests.
     */
    public static void setupUsbDevice(UsbDeviceConnection connection, UsbDevice device, Context context) throws IOException, InterruptedException {

        // Seven-segment LED display
        if (device != null && device.getVendorId() == 0x04D8 && device.getProductId() == 0x0042) {
            log = (log.concat("\nDriver avec LED 7 segments trouvé\n"));

            Thread workerThread = CoroutineUtils.workerThread;
            // A worker is created only when none exists or the previous one has ended, so repeated
            // attaches start no second writer.
            if (workerThread == null || !workerThread.isAlive()) {
                // latestUserAction starts at 20 and numberOfValues at 0; both are mutable
                // IntHolder boxes handed to the TransferThread.
                final IntHolder latestUserAction = new IntHolder(); { latestUserAction.value = 20; }
                final IntHolder numberOfValues = new IntHolder();
                final ByteSink sink = new ByteSink();
                UsbInterface usbInterface = device.getInterface(0);
                UsbEndpoint ep = null;
                // First interrupt OUT endpoint
                for (int i = 0, count = usbInterface.getEndpointCount(); i < count; ++i) {
                    ep = usbInterface.getEndpoint(i);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && ep.getDirection() == UsbConstants.USB_DIR_OUT)
                        break;
                    // Reset after each non-matching endpoint, so ep ends null when no interrupt
                    // OUT endpoint exists, and no thread is started.
                    ep = null;
                }
                if (ep != null) {
                    Runnable transfer = new TransferThread(latestUserAction, sink, numberOfValues, connection, ep);
                    CoroutineUtils.workerThread = new Thread(transfer);
                    if (CoroutineUtils.workerThread != null) { CoroutineUtils.workerThread.start(); }
                }
            }
        }

        // Driver CP21xx - PTT button

        else if (device != null && device.getVendorId() == 0x10C4 && device.getProductId() == 0xEA60) {
            log = (log.concat("\nDriver CP21xx bouton PTT activé\n"));
            final UsbInterface usbInterface = device.getInterface(0);
            // The five requests go out only if the claim succeeds, but startTransfer runs either
            // way.
            if (connection.claimInterface(usbInterface, true)) {
                // Request type 0x40 is a vendor request, host to device, with the device as
                // recipient, by the USB bmRequestType layout; each call has a 1000 ms timeout.
                connection.controlTransfer(0x40, 0x00, 1, 0, null, 0, 1000);
                connection.controlTransfer(0x40, 0x1E, 0, 0, new byte[]{(byte) 0x80, 0x25, 0, 0}, 4, 1000);
                connection.controlTransfer(0x40, 0x03, 0x0800, 0, null, 0, 1000);
                connection.controlTransfer(0x40, 0x13, 0, 0, null, 0, 1000);
                connection.controlTransfer(0x40, 0x07, 0x0303, 0, null, 0, 1000);
            }
            RadioUsbUtils.startTransfer(connection, device);
        }

        // Driver FTDI

        else if (device != null && device.getVendorId() == 0x0403 && device.getProductId() == 0x6001) {
            log = (log.concat("\nDriver FTDI bouton PTT activé\n"));
            final UsbInterface usbInterface = device.getInterface(0);
            // Unlike the branch above, the claim result is ignored here and the requests are sent
            // regardless; the same holds in the next two branches.
            connection.claimInterface(usbInterface, true);

            connection.controlTransfer(0x40, 0, 0, 0, null, 0, 1000);
            connection.controlTransfer(0x40, 3, 0x4138, 0, null, 0, 1000);
            connection.controlTransfer(0x40, 4, 0x0008, 0, null, 0, 1000);
            connection.controlTransfer(0x40, 2, 0x0000, 0, null, 0, 1000);

            RadioUsbUtils.startTransfer(connection, device);
        }

        // Driver Prolific Technology Inc. PL2303

        else if (device != null && device.getVendorId() == 0x067B && (device.getProductId() == 0x23a3 || device.getProductId() == 0x2303)) {
            log = (log.concat("\nDriver Prolific bouton PTT activé\n"));

            final UsbInterface usbInterface = device.getInterface(0);
            connection.claimInterface(usbInterface, true);

            connection.controlTransfer(0x40, 0x01, 0, 0, null, 0, 1000);
            byte[] payloadHead = {(byte) 0x80, 0x25, 0, 0};
            // Type 0x20 is a class request to the interface, unlike the vendor requests around it;
            // the 7-byte payload is the four payloadHead bytes followed by 1, 0, 8.
            connection.controlTransfer(0x20, 0x20, 0, 0, new byte[]{payloadHead[0], payloadHead[1], payloadHead[2], payloadHead[3], 1, 0, 8}, 7, 1000);
            connection.controlTransfer(0x40, 0x01, 0, 0, null, 0, 1000);

            RadioUsbUtils.startTransfer(connection, device);
        }

        // Driver for CH340

        else if (device != null && device.getVendorId() == 0x1A86 && (device.getProductId() == 0x7523 || device.getProductId() == 0x5523)) {
            log = (log.concat("\nDriver pour CH340 bouton PTT activé\n"));

            final UsbInterface usbInterface = device.getInterface(0);
            connection.claimInterface(usbInterface, true);

            byte[] request = new byte[2];
            // USB_DIR_IN | 0x40 gives 0xC0, a vendor read from the device; the two reply bytes
            // land in request and are not examined.
            connection.controlTransfer( UsbConstants.USB_DIR_IN | 0x40 , 0x5f, 0, 0, request, request.length, 1000);
            connection.controlTransfer(0x40, 0xA1, 0, 0, null, 0, 1000);
            connection.controlTransfer(0x40, 0x9A, 0xD901, 0x0038, null, 0, 1000);
            connection.controlTransfer(0x40, 0x9A, 0, 0, null, 0, 1000);
            connection.controlTransfer(0x40, 0xA4, 0x0303, 0, null, 0, 1000);

            RadioUsbUtils.startTransfer(connection, device);
        }

        // USB ASIX AX88772C

        else if (device != null && device.getVendorId() == 0x0b95 && device.getProductId() == 0x772B)
        {
            log = (log.concat("USB ASIX AX88772C détecté\n"));
            // routerMAC is the shared UsbBuffers.buffer array itself; it is not copied. The 8-byte
            // reads below need it to hold at least 8 bytes, and mac later refers to the same
            // array.
            final byte routerMAC[] = UsbBuffers.buffer;

            final UsbInterface usbInterface = device.getInterface(0);
            connection.claimInterface(usbInterface, true);

            connection.controlTransfer(0x40, 0x20, 0x0040, 0, null, 0, 1000);
            // Each of the three 0x20 writes is followed by a 150 ms pause before the next request.
            Thread.sleep(150);

            connection.controlTransfer(0x40, 0x20, 0x0000, 0, null, 0, 1000);
            Thread.sleep(150);

            connection.controlTransfer(0x40, 0x20, 0x0024, 0, null, 0, 1000);
            Thread.sleep(150);

            // Write the address back only when 6 bytes were read
            int result = connection.controlTransfer(0xc0, 0x13, 0, 0, routerMAC, 8, 1000);
            // Any other count, including a negative error code, skips the write and leaves the
            // buffer unchanged.
            if (result == 6) {
                connection.controlTransfer(0x40, 0x12, 0, 0, routerMAC, 6, 1000);
            }

            connection.controlTransfer(0x40, 0x0A, 0x0015, 0, null, 0, 1000);

            connection.controlTransfer(0x40, 0x0B, 0x000C, 0, null, 0, 1000);

            connection.controlTransfer(0x40, 0x0C, 0x0012, 0, null, 0, 1000);

            int linkStatus = PvPItem.readMMDRegister(connection, 0x0000);
            // A negative read skips the write. Otherwise bits 12 and 9 are ORed in and sent low
            // byte first: a read of 0 gives 0x1200, sent as 0x00, 0x12.
            if (linkStatus >= 0) {
                linkStatus |= 1<<12 | 1<<9;
                connection.controlTransfer(0x40, 0x08, 0x0010, 0, new byte[]{(byte) linkStatus, (byte) (linkStatus >> 8)}, 2, 1000);
            }

            // Wait up to 5 seconds for bit 2 of register 1
            long start = System.currentTimeMillis();
            // A read that returns -1 has bit 2 set, so it also ends the wait.
            while (System.currentTimeMillis() - start < 5000 && (PvPItem.readMMDRegister(connection, 0x0001) & 0x0004) == 0) {
                Thread.sleep(200);
            }

            connection.controlTransfer(0x40, 0x10, 0x00AF, 0, null, 0, 1000);

            connection.controlTransfer(0x40, 0x1B, 0x471E, 0, null, 0, 1000);

            // The reply goes into a throwaway array; the same request is repeated below with a
            // buffer that is logged.
            connection.controlTransfer( UsbConstants.USB_DIR_IN | 0x40 , 0x0F, 0, 0, new byte[2], 2, 1000);

            // Read back RX_CTL
            byte[] buffer = new byte[2];
            // The interface is claimed again before each read; a false result only logs a message
            // and skips that read.
            if (!connection.claimInterface(usbInterface, true)) {
                log = (log.concat("\nImpossible de claim l'interface\n"));
            } else {
                result = connection.controlTransfer( UsbConstants.USB_DIR_IN | 0x40 , 0x0F, 0, 0, buffer, buffer.length, 1000);
                if (result == 2) {
                    // Little-endian: buffer {0x34, 0x12} gives 0x1234.
                    int value = (buffer[1] & 0xFF)<<8 | (buffer[0] & 0xFF);
                    RadixUtils.checkRadix(16);
                    String hex = Integer.toString(value, 16).toUpperCase(Locale.ROOT);
                    // Left-pad with zeros to 4 digits
                    StringBuilder padded = new StringBuilder(4);
                    // Two bytes give at most four hex digits, so 0x2F, shown as "2F", becomes
                    // "002F".
                    for (int k = hex.length(); k < 4; k++) {
                        padded.append('0');
                    }
                    padded.append(hex);
                    log = (log + "RX_CTL size read: " + result + " value-> " + padded.toString() + " (raw=" + Arrays.toString(buffer) + ")\n");
                } else {
                    log = (log + "RX_CTL size error read: " + result + "\n");
                }
            }

            // Same array as routerMAC, so if this read fails or is skipped, whatever the buffer
            // last held is printed.
            byte[] mac = UsbBuffers.buffer;
            if (!connection.claimInterface(usbInterface, true)) {
                log = (log.concat("\nImpossible de claim l'interface\n"));
            } else {
                result = connection.controlTransfer(UsbConstants.USB_DIR_IN | 0x40, 0x13, 0, 0, mac, 8, 1000);
                // Only a count below 6 is logged; the address is formatted regardless.
                if (result < 6) {
                    log = (log.concat("Mac size read: " + result + "\n"));
                }
            }

            // The first six bytes become two-digit uppercase hex joined by colons; %X on a
            // negative Byte adds 256, so -1 prints as FF.
            byte[] bytes = Arrays.copyOfRange(mac, 0, 6);
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (byte b : bytes) {
                if (++count > 1) {
                    builder.append(":");
                }
                builder.append(String.format("%02X", Byte.valueOf(b)));
            }
            String macAddr = builder.toString();
            log = (log.concat("Adresse Mac : " + macAddr + "\n"));

            log = (log.concat("Driver Ethernet Android + Luda-One activé\n"));

            // RadioNetwork.connected is set before the thread starts, so only the first attach
            // while it is false starts a DeviceMonitorTask.
            if (!RadioNetwork.connected) { RadioNetwork.connected = true;
                new Thread(new DeviceMonitorTask(connection, device, (byte) 3)).start();
            }
        }

        // Driver inconnu

        else {
            log = (log.concat("\nDriver inconnu pour ce périphérique USB\n"));
            Toast.makeText(context, "Driver inconnu pour ce périphérique USB", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws a NullPointerException carrying message when obj is null; otherwise does nothing.
     */
    public static void requireNonNull(Object obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
    }

    /**
     * Clamps into 0..maximum: (-3, 10) gives 0, (15, 10) gives 10, (7, 10) gives 7. A negative
     * maximum is rejected first, whatever the value.
     */
    public static int coerceInRange(int value, int maximum) {
        if (maximum < 0) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum 0.");
        }
        if (value < 0) {
            return 0;
        } else {
            if (value > maximum) {
                return maximum;
            }
            return value;
        }
    }

    /**
     * Clamps into plus or minus 2^62 - 1; for example Long.MIN_VALUE becomes -4611686018427387903.
     */
    public static long coerceToAllowedRange(long value) {
        if (value < -4611686018427387903L) {
            return -4611686018427387903L;
        } else {
            if (value > 4611686018427387903L) {
                return 4611686018427387903L;
            }
            return value;
        }
    }

    /**
     * Orientations 0 and 1 build the same stateless instance; any other value logs an error and
     * returns null, which callers must handle.
     */
    public static UsbDriverSetup create(RadioNetwork parent, int orientation) {
        switch (orientation) {
            case 0:
                return new UsbDriverSetup(parent);

            case 1:
                return new UsbDriverSetup(parent);

            default:
                Logger.error("invalid orientation");
                return null;
        }
    }

    /**
     * Returns silently when PixelView.canvas is null. Types 1 and 2 both select bold, anything
     * else normal. The cast keeps color's low 32 bits, which Paint reads as ARGB.
     */
    public static void drawText(String text, long color, int x, int y, int size, int type) {
        synchronized(PixelView.lock) {
            Canvas canvas = PixelView.canvas;
            if (null == canvas)
                return;
            Typeface typeface;
            switch (type) {
                case 1:
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    break;
                case 2:
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    break;
                default:
                    typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            }
            Paint paint = new Paint();
            paint.setColor((int)color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(size);
            paint.setTypeface(typeface);
            // In portrait the canvas is rotated 270 degrees about its origin and x is shifted by
            // minus the height; restoreToCount in the finally block undoes the rotation even if
            // drawing throws.
            if (canvas.getHeight() < canvas.getWidth()) {
                canvas.drawText(text, x, y, paint);
            } else {
                // Portrait canvas: draw rotated
                int count = canvas.save();
                try {
                    canvas.rotate(90 * 3, 0, 0);
                    canvas.drawText(text, (float) x - canvas.getHeight(), y, paint);
                }
                finally {
                    canvas.restoreToCount(count);
                }
            }
        }
        return;
    }

    public static void drawText(String text, Point pos, int size) {
        // 4294967040L is 0xFFFFFF00; its low 32 bits as ARGB are opaque yellow.
        drawText(text, 4294967040L, pos.x, pos.y, size, 0);
    }

    /**
     * Maps a single-bit flag to its bit position: 1 gives 0, 8 gives 3, 512 gives 9. Any other
     * value, such as 0 or 3, logs an error and returns 0, the same as for 1.
     */
    public static int typeToIndex(int type) {
        switch (type) {
            case 1:   return 0;
            case 2:   return 1;
            case 4:   return 2;
            case 8:   return 3;
            case 16:  return 4;
            case 32:  return 5;
            case 64:  return 6;
            case 128: return 7;
            case 256: return 8;
            case 512: return 9;
        }
        Logger.error(StringsAndResources.concatStringInt("type needs to be >= FIRST and <= LAST, type=", type));
        return 0;
    }

    /**
     * Maps the whole file at uri read-only. Returns null when the resolver gives no descriptor or
     * an IOException occurs. A mapping stays valid after its channel closes, so closing the stream
     * and descriptor leaves the buffer usable.
     */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Codes not listed, such as 0 or 4, fall back to SRC_IN, the same mode as 5.
     */
    public static PorterDuff.Mode toPorterDuffMode(int op) {
        switch (op) {
            case 3:  return PorterDuff.Mode.SRC_OVER;
            case 5:  return PorterDuff.Mode.SRC_IN;
            case 9:  return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
        }
        return PorterDuff.Mode.SRC_IN;
    }

    /**
     * Lines are drawn 50 px apart (size 40 plus 10 spacing). With y = 100 and a height of 400,
     * lines go at 100 to 300; the next would be at 350, past 300, so it moves to x = 1000, y =
     * 100.
     */
    public static void drawMultilineText(String text, int x, int y) {
        int textSize = 40;
        int spacing = 10;
        int lineSpace = textSize + spacing;

        // Split the text on line breaks
        String[] delimiters = {"\n"};
        String delimiter = delimiters[0];
        List<String> lines;
        if (delimiter.length() == 0) {
            List<String> delimiterList = Arrays.asList(delimiters);
            DelimitedRanges ranges = new DelimitedRanges(text, new DelimiterMatcher(delimiterList), (byte) 0);
            RangeIterable rangeIterable = new RangeIterable(ranges);
            ArrayList<String> parts = new ArrayList<>(CollectionSizes.orDefault(rangeIterable));
            lines = parts;
            Iterator iterator = rangeIterable.iterator();
            while (true) {
                RangeIterator rangeIterator = (RangeIterator) iterator;
                if (!rangeIterator.hasNext()) {
                    break;
                }
                IndexProgression range = (IndexRange) rangeIterator.next();
                parts.add(text.subSequence(range.first, range.last + 1).toString());
            }
        } else {
            // Each piece runs from the current position to the next match, and the rest after the
            // last match is added too, so "a\nb\n" yields "a", "b" and "", and the empty last line
            // still moves pos down.
            int index = StringSearch.indexOf(text, delimiter, 0, false);
            if (index != -1) {
                ArrayList<String> parts = new ArrayList<>(10);
                int from = 0;
                do {
                    parts.add(text.subSequence(from, index).toString());
                    from = delimiter.length() + index;
                    index = StringSearch.indexOf(text, delimiter, from, false);
                } while (index != -1);
                parts.add(text.subSequence(from, text.length()).toString());
                lines = parts;
            } else {
                // No line break: a one-element list holding the whole text.
                lines = CoroutineUtils.listOf(text);
            }
        }

        int pos = y;
        for (String s : lines) {
            if (pos > PixelView.height - 100) {
                x = 1000;
                pos = y;
            }
            drawText(s, 4294967040L, x, pos, textSize, 0);
            pos += lineSpace;
        }
    }

    /**
     * Parses a system property as a decimal long. When the property is absent or unreadable, it
     * returns defaultValue without a range check. A malformed or out-of-range value throws
     * IllegalStateException.
     */
    public static final long getLongProperty(String key, long defaultValue, long minValue, long maxValue) {
        int state = SystemProps.state;
        Long result = null;
        String s = null;
        try {
            s = System.getProperty(key);
        }
        catch (SecurityException e) {}
        if (s == null) {
            return defaultValue;
        }
        RadixUtils.checkRadix(10);
        int length = s.length();
        parse: {
            // An empty string leaves result null, so it throws below.
            if (length != 0) {
                int start = 0;
                char char0 = s.charAt(0);
                long limit = -9223372036854775807L;
                boolean negative;
                // A first char below '0' must be a sign: a lone sign, or any other such char,
                // fails. '-' widens the limit to Long.MIN_VALUE so that it can be parsed.
                if (char0 < '0') {
                    negative = true;
                    if (length == 1) {
                        break parse;
                    }
                    if (char0 != '+') {
                        if (char0 != '-') {
                            break parse;
                        }
                        limit = Long.MIN_VALUE;
                        start = 1;
                    } else {
                        negative = false;
                        start = 1;
                    }
                } else {
                    negative = false;
                }
                // Digits are accumulated as a negative number to cover Long.MIN_VALUE
                long accumulator = 0L;
                // A coarse first threshold. The first time the accumulator drops below it, it is
                // replaced by the exact limit / 10 and checked again; any further drop below means
                // overflow.
                long limitBeforeMultiply = -256204778801521550L;
                for (; start < length; start++) {
                    int digit = Character.digit(s.charAt(start), 10);
                    if (digit < 0) {
                        break parse;
                    }
                    if (accumulator < limitBeforeMultiply) {
                        if (limitBeforeMultiply != -256204778801521550L) {
                            break parse;
                        }
                        limitBeforeMultiply = limit / 10L;
                        if (accumulator < limitBeforeMultiply) {
                            break parse;
                        }
                    }
                    long multiplied = accumulator * 10L;
                    // For "-9223372036854775808", the accumulator reaches -9223372036854775800
                    // here, and subtracting 8 gives exactly Long.MIN_VALUE. For
                    // "9223372036854775808", the limit plus 8 is -9223372036854775799, so it
                    // fails.
                    if (multiplied < limit + digit) {
                        break parse;
                    }
                    accumulator = multiplied - digit;
                }
                // "42" accumulates -42, which is negated to 42; "-42" keeps -42.
                result = negative ? accumulator : -accumulator;
            }
        }
        if (result == null) {
            throw new IllegalStateException("System property '" + key + "' has unrecognized value '" + s + '\'');
        }
        long longValue = result;
        // Both range ends are inclusive.
        if (minValue <= longValue && longValue <= maxValue) {
            return longValue;
        }
        throw new IllegalStateException("System property '" + key + "' should be in range " + minValue + ".." + maxValue + ", but is '" + longValue + '\'');
    }

    public static int getIntProperty(String key, int defaultValue, int mask) {
        // The minimum is fixed at 1; bit value 8 in mask raises the maximum from 2097150 to
        // Integer.MAX_VALUE, so the narrowing cast cannot overflow. An absent property returns
        // defaultValue as is, even one below 1.
        return (int)UsbDriverSetup.getLongProperty(key, defaultValue, 1, (mask & 8) != 0 ? Integer.MAX_VALUE : 2097150);
    }

    public static final void throwOnFailure(Object result) {
        // Rethrows a ResultFailure's stored exception unchanged, checked or not; any other object,
        // including null, passes through.
        if (result instanceof ResultFailure) {
            throw sneakyThrow(((ResultFailure)result).exception);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so it throws no
        // ClassCastException; the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
