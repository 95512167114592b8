/*
 * Caches decoded bitmaps by file name in one process-wide instance; get is synchronized, so
 * concurrent callers share one map.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;

/** The decoded state buttons, read once from the downloaded files. */
public final class ImageCache {
    public static final ImageCache instance = new ImageCache();

    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    /** The decoded picture, or null while its file is not downloaded (tried again next time). */
    public synchronized Bitmap get(String name) {
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null) {
            bitmap = ImageRenderer.decode(CoroutineUtils.fileFor(name));
            // A failed decode is not stored, so a missing file is decoded again on the next call.
            if (bitmap != null) {
                bitmaps.put(name, bitmap);
            }
        }
        return bitmap;
    }
}
