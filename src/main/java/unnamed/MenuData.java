/*
 * Holds the audio frame size and a level shared across threads, and creates the per-kind folders.
 */
package unnamed;

import java.io.File;

public final class MenuData {
    /** Bytes of audio in a received frame: 640 for 'O' packets, 1000 for 'A' / 'B'. */
    public static volatile int frameSize = 1000;
    public static int level;

    /** Creates the kind's files folder. */
    public static void init(int kind) {
        File folder = CoroutineUtils.folder(kind);
        if (folder != null) {
            // mkdirs also creates missing parent folders and does nothing when the folder already
            // exists.
            folder.mkdirs();
        }
    }

    public static void setLevel(int n) {
        level = n;
    }
}
