/*
 * Static state and helpers for a UDP radio client, together with unrelated Android utility
 * methods. receiveLoop and sendAudio share the socket, address, port, sequence counters and queue
 * count held in static fields, and both must run only after socket and address are set.
 * receiveLoop fills RxBuffers.frames and sendAudio reads TxBuffers.frames. The remaining methods
 * handle permissions, theme attributes, window flags, line spacing, back gestures and drawing two
 * buttons, and they keep no state except the button bounds they store.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.window.BackEvent;

import dalvavan.radiocom30.MainActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

public abstract class RadioNetwork implements LifecycleHooks {
    /**
     * Destination port of every packet sent by receiveLoop and sendAudio.
     */
    public static int port = 30000;
    /** The radio server's address (UDP here, TCP :50000 for files); runs and tests set 127.0.0.1. */
    public static volatile String serverHost = "203.0.113.10";
    /**
     * Shared by receiveLoop and sendAudio; each send or receive failure on it is swallowed.
     */
    public static DatagramSocket socket;
    public static InetAddress address;
    /**
     * Holds the sequence byte of the last accepted reply; lastSeq receives it when receiveLoop
     * returns.
     */
    public static byte rxSeq;
    /**
     * Outgoing audio sequence, which wraps from 127 to -128 as a byte.
     */
    public static byte txSeq;
    public static byte lastSeq;
    public static byte rxType;
    /**
     * Sender id taken from bytes 3 and 4 of the last accepted reply; it is reset to 10001 when a
     * reply carries this client's own session.
     */
    public static int remotePort = 10001;
    /**
     * Stays -1 until the first reply passes the type check.
     */
    public static byte lastCommand = -1;
    /**
     * Cycles 1, 2, 3, 0 because receiveLoop increments before wrapping at 4, so on a fresh start
     * the index 1 payload goes out first.
     */
    public static int sendIndex;
    /**
     * Kept between 0 and 5: mode 1 replies raise it and mode 0 replies lower it.
     */
    public static int queueCount;
    /**
     * The mode from byte 7 of the last accepted reply, forced to 5 for type 79 replies.
     */
    public static int mode;
    /**
     * Byte 5 of a type 79 reply; mode 6 replies also use it as a payload length.
     */
    public static int volume;
    public static String hostText = "";
    public static String userText = "";
    public static String deviceText = "";
    public static String channelText = "";
    public static String groupText = "";
    public static String statusText = "";
    public static String messageText = "";
    public static String errorText = "";
    public static String infoText = "";
    /** The user's params.xml: PRENOM, VILLE, PHRASE, EMAIL, FOLDER. */
    public static String userFirstName = "", userCity = "", userPhrase = "", userEmail = "", userFolder = "";
    /** The speaking client's client.xml: PRENOM, VILLE, PHRASE, FOLDER. */
    public static String speakerFirstName = "", speakerCity = "", speakerPhrase = "", speakerFolder = "";
    public static boolean connected;
    public static volatile boolean running;

    public RadioNetwork() {}

    /**
     * Frame time exists on BackEvent only from API 36, so older releases report 0.
     */
    public static final BackGesture toBackGesture(BackEvent backEvent) {
        float touchX = backEvent.getTouchX();
        float touchY = backEvent.getTouchY();
        float progress = backEvent.getProgress();
        int swipeEdge = backEvent.getSwipeEdge();
        return new BackGesture(swipeEdge, progress, touchX, touchY, Build.VERSION.SDK_INT >= 36 ? BackGesture.frameTimeMillis(backEvent) : 0L);
    }

    /**
     * Sends a request and polls for a reply until a mode 0 or mode 1 packet is accepted (or the
     * receive thread is stopped). Slot i of RxBuffers.frames is then filled or zeroed, so i must be
     * a valid index.
     */
    public static void receiveLoop(int i) {
        // One receive buffer is reused across every attempt in this call.
        byte[] rxBuffer = new byte[1024];
        rxType = 0;
        boolean waiting = true;
        // Each pass sends one request and then waits at most 50 ms for a reply; clearing
        // ScreenLockFlags.running ends the loop and leaves frames[i] untouched.
        while (waiting && ScreenLockFlags.running) {
            sendIndex++;
            if (sendIndex >= 4) {
                sendIndex = 0;
            }
            // request packet: "R." header, session id, status, then a tagged payload chosen by sendIndex
            try {
                byte[] txBuffer = new byte[1024];
                txBuffer[0] = 82;
                txBuffer[1] = 46;
                txBuffer[2] = 1;
                int session = MainActivity.sessionState;
                // The session id is written little-endian: 19702 is 76 * 256 + 246, so byte 3 is
                // 246 and byte 4 is 76.
                txBuffer[3] = (byte) (session & 255);
                txBuffer[4] = (byte) ((session >> 8) & 255);
                txBuffer[5] = (byte) UsbDriverSetup.status;
                txBuffer[6] = 0;
                txBuffer[7] = 0;
                txBuffer[8] = 0;
                int index = sendIndex;
                // Defaults fit the short tag, which is 10 header bytes plus one terminator; the id
                // branch advances offset as it copies.
                int length = 11;
                int offset = 10;
                // Index 0 sends a 16-byte label in bytes 10 to 25, so the datagram is 26 bytes
                // long.
                if (index == 0) {
                    txBuffer[9] = 78;
                    byte[] bytes = "Receive__Network".getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(bytes, 0, txBuffer, 10, 16);
                    length = 26;
                } else if (index == 1) {
                    txBuffer[9] = 68;
                    // A device id of 20 bytes or more is not copied; a fixed 9-byte marker plus a
                    // terminator is sent instead, giving length 20.
                    if (MainActivity.androidIdBytes.length >= 20) {
                        txBuffer[10] = 68;
                        txBuffer[11] = 69;
                        txBuffer[12] = 86;
                        txBuffer[13] = 73;
                        txBuffer[14] = 67;
                        txBuffer[15] = 69;
                        txBuffer[16] = 46;
                        txBuffer[17] = 73;
                        txBuffer[18] = 68;
                        txBuffer[19] = 0;
                        length = 20;
                    } else {
                        // A shorter id is copied from byte 10 and zero-terminated: a 16-byte id
                        // ends at offset 26, giving length 27.
                        for (int idIndex = 0; idIndex < MainActivity.androidIdBytes.length; idIndex++) {
                            txBuffer[offset] = MainActivity.androidIdBytes[idIndex];
                            offset++;
                        }
                        length = offset + 1;
                        txBuffer[offset] = 0;
                    }
                } else {
                    txBuffer[9] = 48;
                    txBuffer[10] = 0;
                }
                DatagramPacket datagramPacket = new DatagramPacket(txBuffer, length, address, port);
                socket.send(datagramPacket);
            } catch (Exception ignored) {
            }
            try {
                DatagramPacket receivedPacket = new DatagramPacket(rxBuffer, 1024);
                // With this timeout the common no-reply case ends in SocketTimeoutException, which
                // simply starts the next pass.
                socket.setSoTimeout(50);
                socket.receive(receivedPacket);
                rxType = rxBuffer[0];
                // only packet types 'A', 'B' and 'O' are accepted
                Byte[] acceptedTypes = {(byte) 65, (byte) 66, (byte) 79};
                // The set is rebuilt for each reply; initialCapacity(3) yields 5.
                LinkedHashSet acceptedSet = new LinkedHashSet(MapUtils.initialCapacity(3));
                for (int typeIndex = 0; typeIndex < 3; typeIndex++) {
                    acceptedSet.add(acceptedTypes[typeIndex]);
                }
                if (!acceptedSet.contains(Byte.valueOf(rxType))) {
                    rxType = 0;
                    Thread.sleep(20L);
                } else {
                    byte sequence = rxBuffer[1];
                    rxSeq = sequence;
                    byte command = rxBuffer[2];
                    lastCommand = command;
                    // The sender id is read in the same little-endian order in which the session
                    // is written.
                    int lowByte = rxBuffer[3] & 255;
                    remotePort = ((rxBuffer[4] & 255) << 8) + lowByte;
                    mode = rxBuffer[7] & 255;
                    // Type 79 replies carry 640-byte frames and a volume. Other types carry
                    // 1000-byte frames, which with the 24-byte header fill the 1024-byte buffer
                    // exactly.
                    if (rxType == 79) {
                        MenuData.frameSize = 640;
                        volume = rxBuffer[5] & 255;
                        mode = 5;
                    } else {
                        MenuData.frameSize = 1000;
                    }
                    // A reply repeating the sequence recorded at the end of the previous call is
                    // dropped.
                    if (lastSeq == sequence) {
                        rxType = 0;
                        Thread.sleep(20L);
                    } else if (remotePort != MainActivity.sessionState || remotePort == 19702) {
                        int currentMode = mode;
                        // Among processed replies only modes 0 and 1 end the loop; any other mode,
                        // including the 5 forced for type 79, still updates the channel but keeps
                        // polling.
                        if (currentMode != 0) {
                            if (currentMode != 1) {
                                if (currentMode == 6) {
                                    Arrays.copyOfRange(rxBuffer, 24, volume + 24);
                                }
                            } else {
                                // Mode 1 copies frameSize bytes that follow the header into slot
                                // i.
                                queueCount++;
                                if (queueCount > 5) {
                                    queueCount = 5;
                                }
                                RxBuffers.frames[i] = Arrays.copyOfRange(rxBuffer, 24, MenuData.frameSize + 24);
                                waiting = false;
                            }
                        } else {
                            // Mode 0 zeroes the slot and lowers the counter, which is clamped at
                            // 0.
                            queueCount--;
                            if (queueCount < 0) {
                                if (queueCount != -1) {
                                    ScreenRegistry.instance.signal(1);
                                }
                                queueCount = 0;
                            }
                            Arrays.fill(RxBuffers.frames[i], (byte) 0);
                            waiting = false;
                        }
                        // The channel follows the sender of every processed reply.
                        UsbDriverSetup.setChannel(remotePort);
                    } else {
                        rxType = 0;
                        remotePort = 10001;
                        Thread.sleep(20L);
                    }
                }
            } catch (SocketTimeoutException ignored) {
            } catch (Exception ignored) {
                // No socket, or a closed one: wait 20 ms, as for a rejected reply, rather than spin.
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException interrupted) {
                }
            }
        }
        // lastSeq changes only here, so duplicates are detected against the previous call's final
        // reply, not within one call.
        lastSeq = rxSeq;
    }

    /**
     * Sends TxBuffers.frames[i] as a full 1024-byte datagram. It has a 24-byte header with type
     * 65, the current txSeq, the little-endian session and a 16-byte label in bytes 7 to 22, and
     * the frame follows from byte 24.
     */
    public static void sendAudio(int i) {
        byte[] packetData = new byte[1024];
        byte[] frame = TxBuffers.frames[i];
        // This copy runs before the try, so a frame longer than 1000 bytes throws to the caller
        // instead of being dropped.
        System.arraycopy(frame, 0, packetData, 24, frame.length);
        try {
            packetData[0] = 65;
            byte sequence = txSeq;
            // Post-increment, so the packet carries the old value.
            txSeq = (byte) (sequence + 1);
            packetData[1] = sequence;
            packetData[2] = 0;
            int session = MainActivity.sessionState;
            packetData[3] = (byte) (session & 255);
            packetData[4] = (byte) ((session >> 8) & 255);
            packetData[5] = 0;
            packetData[6] = 78;
            byte[] bytes = "-- Send_Audio --".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, packetData, 7, 16);
            DatagramPacket datagramPacket = new DatagramPacket(packetData, 1024, address, port);
            socket.send(datagramPacket);
            // Reached only after a successful send; any failure skips the channel update silently.
            UsbDriverSetup.setChannel(MainActivity.sessionState);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns 0 when granted, -1 when the runtime permission is denied or no package exists for
     * this uid, and -2 when the permission's app op is not allowed.
     */
    public static int checkAppPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }
        // A permission without an app op is decided by the runtime check alone.
        String op = AppOpsManager.permissionToOp(permission);
        if (op != null) {
            if (packageName == null) {
                String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
                if (packagesForUid == null || packagesForUid.length <= 0) {
                    return -1;
                }
                packageName = packagesForUid[0];
            }
            int currentUid = android.os.Process.myUid();
            String currentPackage = context.getPackageName();
            int result = 1;
            // For this process's own package the op is checked for the calling uid and, if that
            // passes, again for this uid; any other package has the op noted as a proxy op.
            if (currentUid == uid && Objects.equals(currentPackage, packageName)) {
                AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                if (appOpsManager == null) {
                    result = 1;
                } else {
                    result = appOpsManager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
                }
                if (result == 0) {
                    if (appOpsManager != null) {
                        result = appOpsManager.checkOpNoThrow(op, uid, context.getOpPackageName());
                    } else {
                        result = 1;
                    }
                }
            } else {
                result = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
            }
            // Any app op mode other than 0, which means allowed, counts as denied.
            if (result != 0) {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Draws an 80-pixel square at x 900, y 900 and stores its bounds. It then draws "-" 16 pixels
     * in, with its baseline at 980, the square's bottom edge.
     */
    public static void drawMinusButton(long color) {
        ButtonBounds.minus = RadioUsbUtils.drawRect(color, 900, 900, 80, 80, Paint.Style.FILL);
        UsbDriverSetup.drawText("-", 4294901760L, 916, 980, 100, 1);
    }

    /**
     * Same layout as drawMinusButton, shifted 600 pixels right to x 1500.
     */
    public static void drawPlusButton(long color) {
        ButtonBounds.plus = RadioUsbUtils.drawRect(color, 1500, 900, 80, 80, Paint.Style.FILL);
        UsbDriverSetup.drawText("+", 4294901760L, 1516, 980, 100, 1);
    }

    /**
     * Returns a plain ThemedColor when the attribute holds a color literal and an inflated one
     * when it names a resource that inflates. An absent attribute, a failed inflation or a null
     * result all give a ThemedColor holding 0.
     */
    public static ThemedColor resolveThemeValue(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String name, int index) {
        ThemedColor inflated;
        if (hasAttribute(xmlPullParser, name)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ThemedColor(null, null, typedValue.data);
            }
            Resources resources = typedArray.getResources();
            int resourceId = typedArray.getResourceId(index, 0);
            inflated = null;
            try {
                inflated = ThemedColor.inflate(resources, resourceId, theme);
            } catch (Exception ignored) {
            }
            if (inflated != null) {
                return inflated;
            }
        }
        return new ThemedColor(null, null, 0);
    }

    /**
     * Reads orientation (index 0, default 1), span count (10, default 1), reverse layout (9) and
     * stack-from-end (11). The array is recycled only after all four reads, since it must not be
     * used afterwards.
     */
    public static LayoutProperties readLayoutProperties(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        LayoutProperties properties = new LayoutProperties();
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.LIST_VIEW, defStyleAttr, defStyleRes);
        properties.orientation = attributes.getInt(0, 1);
        properties.spanCount = attributes.getInt(10, 1);
        properties.reverseLayout = attributes.getBoolean(9, false);
        properties.stackFromEnd = attributes.getBoolean(11, false);
        attributes.recycle();
        return properties;
    }

    /**
     * Unlike Bundle.getBundle this never returns null: an absent value or one of another type
     * throws.
     */
    public static final Bundle getRequiredBundle(Bundle bundle, String key) {
        Bundle nested = bundle.getBundle(key);
        if (nested != null) {
            return nested;
        }
        throw new IllegalArgumentException("No valid saved state was found for the key '" + key + "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly.");
    }

    /**
     * True only when the attribute is set in the android namespace; an unprefixed attribute of the
     * same name does not count.
     */
    public static boolean hasAttribute(XmlPullParser xmlPullParser, String name) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    /**
     * Without a theme, attributes resolve against resources alone; with one, no default style
     * attribute or resource is applied.
     */
    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        }
        return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    /**
     * API 35 and API 30 each delegate to their own WindowFlagsApi path; older releases edit the
     * decor view's system UI flags directly.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        int systemUiVisibility;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 35) {
            WindowFlagsApi.setFlagsApi35(window, decorFitsSystemWindows);
            return;
        }
        if (sdk >= 30) {
            WindowFlagsApi.setFlagsApi30(window, decorFitsSystemWindows);
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // clears or sets the layout-stable, hide-navigation and fullscreen layout flags
        if (decorFitsSystemWindows) {
            // Only these three bits change, and all other visibility flags are kept.
            systemUiVisibility = flags & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            systemUiVisibility = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Sets the distance between baselines to i pixels by adding i minus the font's line height as
     * extra spacing: a 20-pixel line height and i of 28 add 8. An i below the line height tightens
     * lines, a negative i throws, and an equal one leaves spacing untouched.
     */
    public static void setLineSpacingPx(TextView textView, int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        int fontHeight = textView.getPaint().getFontMetricsInt(null);
        if (i != fontHeight) {
            textView.setLineSpacing(i - fontHeight, 1.0f);
        }
    }

    /**
     * Empty LifecycleHooks callbacks; instances hold no state to begin or end.
     */
    @Override
    public void onBegin() {}

    @Override
    public void onEnd() {}

    public RadioNetwork(int i) {}
}
