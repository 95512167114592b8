/*
 * Runs a startup sequence on a background thread, reachable through the static instance field. It
 * prefetches cache groups, loads a fixed list of assets with 100 ms pauses while stepping
 * RadioUsbUtils.statusBarWidth, then fills ResourceLoader.buffer under bufferLock with a session
 * packet and blocks until another thread clears ConnectionState.waitingForReply. Afterwards it
 * reads params.xml into RadioNetwork user fields and may replace MainActivity.sessionState. It
 * then loads the keypad image, records the arrow files, switches to screen 1, starts the listener
 * thread if needed and writes a device header to UsbDriverSetup.log. An interruption at any sleep
 * ends the run by rethrowing InterruptedException unchecked.
 */
package unnamed;

import dalvavan.radiocom30.MainActivity;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class StartupLoader extends Thread {
    public static final StartupLoader instance = new StartupLoader();

    @Override
    public final void run() {
        try {
            // Cache groups are checked in the order 3, 1, 4, and prefetch runs for a group only
            // when countCached returns a positive count for it.
            if (ImageRenderer.countCached(3) > 0) {
                CoroutineUtils.prefetch(3);
            }
            // Vérifie le dossier "data" des fichiers externes
            File wallpaper = new File(ImageRenderer.getContext().getExternalFilesDir(null), "/data");
            if (wallpaper.exists() && wallpaper.isDirectory()) {
                wallpaper.listFiles();
            }
            if (ImageRenderer.countCached(1) > 0) {
                CoroutineUtils.prefetch(1);
            }

            if (ImageRenderer.countCached(4) > 0) {
                CoroutineUtils.prefetch(4);
            }

            // The session starts at 19702 and the width at 0. The width then grows by 100 after
            // each pause, reaching 1200 before the packet is built and 1400 at the end, unless
            // other code changes it meanwhile.
            MainActivity.sessionState = 19702;
            RadioUsbUtils.statusBarWidth = 0;

            // Ajoute home screen
            ResourceLoader.loadResource("radiocom_home.webp", 0x2711, 2);
            // Each pause and increment comes after loadResource returns, so the width grows only
            // once that call has finished.
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            ResourceLoader.loadResource("radiocom_group.webp", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute la flèche gauche
            ResourceLoader.loadResource("left_arrow.png", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute la flèche droite
            ResourceLoader.loadResource("right_arrow.png", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute le boutton Off
            ResourceLoader.loadResource("btn_OFF.webp", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute le boutton Tx
            ResourceLoader.loadResource("btn_TX.webp", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute le boutton Rx
            ResourceLoader.loadResource("btn_RX.webp", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute le roger beep
            ResourceLoader.loadResource("roger_beep.raw", 0x2711, 2);

            // Attend la fin des échanges en cours
            while (ConnectionState.connecting || ConnectionState.waitingForReply) {
                Thread.sleep(100);
            }

            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute le tone
            ResourceLoader.loadResource("tone.raw", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute le voyant vert
            ResourceLoader.loadResource("green_square.png", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute qrcode app
            ResourceLoader.loadResource("qr_code_radiocom.png", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            // Ajoute logo user
            ResourceLoader.loadResource("user_test.png", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;


            // bufferLock is held from the first buffer write through the whole wait for the reply,
            // and finally releases it even when a sleep is interrupted.
            ReentrantLock lock = ResourceLoader.bufferLock;

            // Paquet : type, session (octet bas puis haut), longueur et identifiant, puis données fixes
            lock.lock();
            try {
                int idLength = MainActivity.androidIdBytes.length;

                ResourceLoader.buffer[0] = 01;
                int session = MainActivity.sessionState;
                // A session outside 10000..65535 skips both the packet and the wait. For 19702
                // (0x4CF6), buffer[1] gets 0xF6 and buffer[2] gets 0x4C.
                if (session >= 0x2710 && session <= 0xFFFF) {
                    ResourceLoader.buffer[1] = (byte) (session & 0xFF);
                    ResourceLoader.buffer[2] = (byte) ((session >> 8) & 0xFF);

                    // pos starts just past the length byte. With a 16-byte id, the id fills
                    // indices 4..19 and the seven fixed bytes fill 20..26. With any other length,
                    // buffer[3] still records that length but no id is copied, so the fixed bytes
                    // go to 4..10.
                    int pos = 3 + 1;
                    ResourceLoader.buffer[3] = (byte) idLength;
                    if (idLength == 16) {
                        for (int i = 0; i < idLength; i++) {
                            byte b = MainActivity.androidIdBytes[i];
                            ResourceLoader.buffer[pos++] = b;
                        }
                    }
                    // Données fixes
                    ResourceLoader.buffer[pos++] = 0;
                    ResourceLoader.buffer[pos++] = 0x0F;
                    ResourceLoader.buffer[pos++] = 0x27;
                    ResourceLoader.buffer[pos++] = 0;
                    ResourceLoader.buffer[pos++] = 0;
                    ResourceLoader.buffer[pos++] = 0;
                    ResourceLoader.buffer[pos++] = 0;

                    // This thread (and later the listener) sets the flag; the loop below ends
                    // when another thread clears it.
                    ConnectionState.waitingForReply = true;

                    // Attend la réponse
                    while (ConnectionState.waitingForReply) {
                        Thread.sleep(100);
                    }
                }
            } finally {
                lock.unlock();
            }

            byte[] paramsBuffer = new byte[1024];
            // The parse, the folder fallback and setLevel run only when readFile returns a
            // positive count, which also bounds the UTF-8 string decoded from paramsBuffer.
            int params = CoroutineUtils.readFile(4, "params.xml", paramsBuffer);
            if (params > 0) {
                try {
                    String xmlString = new String(paramsBuffer, 0, params, StandardCharsets.UTF_8);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(new StringReader(xmlString));

                    int eventType = parser.getEventType();

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // getName is read for every event, but only START_TAG events use it; every
                        // other event just advances with next.
                        String name = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (name != null) {
                                    switch (name) {
                                        case "PRENOM":
                                            // nextText returns the element's text and leaves the
                                            // parser on its END_TAG, so the next call to next
                                            // moves past the element.
                                            RadioNetwork.userFirstName = parser.nextText();
                                            break;
                                        case "VILLE":
                                            RadioNetwork.userCity = parser.nextText();
                                            break;
                                        case "PHRASE":
                                            RadioNetwork.userPhrase = parser.nextText();
                                            break;
                                        case "EMAIL":
                                            RadioNetwork.userEmail = parser.nextText();
                                            break;
                                        case "FOLDER":
                                            RadioNetwork.userFolder = parser.nextText();
                                            break;
                                        case "FOND":
                                            // FOND's text is consumed so parsing continues past
                                            // it, but its value is not kept.
                                            parser.nextText();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (Exception e) {
                    // A parse error stops reading after printing the trace; fields set before the
                    // error keep their values, and the code below still runs.
                    e.printStackTrace();
                }
                String appFolder;
                // userFolder must not be null here; an empty value falls back to "19702", the same
                // session as above.
                if (!RadioNetwork.userFolder.equals("")) {
                    appFolder = RadioNetwork.userFolder;
                } else {
                    appFolder = Integer.toString(0x4CF6);
                }

                // This runs whenever params.xml had content, whether or not a FOLDER value was
                // found.
                MenuData.setLevel(10);
                // A FOLDER that is not a decimal integer keeps the session set above.
                try {
                    // A FOLDER of "20001" makes the session 20001; the empty fallback gives 19702.
                    MainActivity.sessionState = Integer.parseInt(appFolder, 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;
            ResourceLoader.loadResource("clavier_num.webp", 0x2711, 2);
            Thread.sleep(100);
            RadioUsbUtils.statusBarWidth = RadioUsbUtils.statusBarWidth + 100;

            // Each File is built from its own getExternalFilesDir("images") call; only the paths
            // are stored in FrameSync here.
            File imagesDir1 = ImageRenderer.getContext().getExternalFilesDir("images");
            FrameSync.leftArrowFile = new File(imagesDir1, "left_arrow.png");

            File imagesDir2 = ImageRenderer.getContext().getExternalFilesDir("images");
            FrameSync.rightArrowFile = new File(imagesDir2, "right_arrow.png");

            // Screen 1 is selected before the listener check, so the switch also happens when an
            // existing listener is kept.
            ScreenRegistry.instance.setScreen(1);

            // A new ListenerThread replaces the reference when none exists, the old one has ended,
            // or its stopped flag is set; a live, unstopped listener is left running.
            if (ListenerThread.thread == null || !ListenerThread.thread.isAlive() || ListenerThread.stopped) {
                ListenerThread.thread = new ListenerThread();
                ListenerThread.thread.start();
            }

            String header = "Votre appareil: - Marque: " + MainActivity.deviceManufacturer + " - Modèle: " + MainActivity.deviceModel + " - API N°: " + MainActivity.sdkVersion + "\n\n";
            // The header is assigned, not appended, so it replaces whatever the log held; the two
            // trailing newlines leave a blank line before later text.
            UsbDriverSetup.log = header;
        } catch (InterruptedException e) {
            // run cannot declare InterruptedException, so rethrow throws it unchecked and never
            // returns; the outer throw only lets this statement end the method.
            throw rethrow(e);
        }
    }

    // Relance l'exception telle quelle, sans l'envelopper
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable object is thrown
        // unchanged, with no wrapping exception.
        throw (T) thrown;
    }
}
