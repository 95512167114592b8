/*
 * Decodes pictures from downloaded files and draws them scaled onto the shared PixelView canvas,
 * returning the rectangle they cover. A draw goes drawImage, then drawFile, decode and drawBitmap,
 * and a null at any step (no file, data that is not a picture, no canvas yet) makes the result
 * null. The class also reports on the per-kind folders under the app's external files directory
 * and checks the audio recording permission.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import dalvavan.radiocom30.MainActivity;
import dalvavan.radiocom30.graphic.PixelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Draws the downloaded pictures on the screen and answers about the app's files folders. */
public abstract class ImageRenderer {
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public abstract void addArc(CornerPath path, float factor, float size);

    public static Context getContext() {
        return MainActivity.appContext;
    }

    public static int checkAudioPermission(Context context) {
        return RadioNetwork.checkAppPermission(context, "android.permission.RECORD_AUDIO");
    }

    /** Draws the downloaded picture scaled with its top left at (x, y); where it went, or null. */
    public static Rect drawImage(String name, int x, int y, float scale) {
        return drawFile(CoroutineUtils.fileFor(name), x, y, scale);
    }

    static Rect drawFile(File file, int x, int y, float scale) {
        // A null file stops here: new FileInputStream(null) would throw NullPointerException,
        // which decode does not catch.
        return file == null ? null : drawBitmap(decode(file), x, y, scale);
    }

    /** The decoded picture, or null when the file is absent or not a picture. */
    static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // decodeStream returns null for data it cannot decode; an absent file throws
            // FileNotFoundException, an IOException, which also becomes null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    static Rect drawBitmap(Bitmap bitmap, int x, int y, float scale) {
        if (bitmap == null) {
            return null;
        }
        // The size is the picture size times scale, rounded: a 100×40 picture at scale 1.5 drawn
        // at (10, 20) covers (10, 20) to (160, 80).
        Rect target = new Rect(x, y, x + Math.round(bitmap.getWidth() * scale), y + Math.round(bitmap.getHeight() * scale));
        // MainTask creates the canvas under this same lock, so the check and the draw see one
        // consistent canvas; without a canvas nothing is drawn.
        synchronized (PixelView.lock) {
            if (PixelView.canvas == null) {
                return null;
            }
            PixelView.canvas.drawBitmap(bitmap, null, target, paint);
        }
        return target;
    }

    public static boolean fileExists(String name) {
        return CoroutineUtils.fileFor(name).isFile();
    }

    /** 1 when the kind's folder is there, 0 when it is not yet. */
    public static int query(int kind) {
        File base = getContext().getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable, and that counts as
        // no folder.
        return base != null && new File(base, CoroutineUtils.folderName(kind)).isDirectory() ? 1 : 0;
    }

    /** How many files the kind's folder holds. */
    public static int countCached(int kind) {
        String[] names = CoroutineUtils.folder(kind).list();
        // File.list gives null when the folder is missing or unreadable, and that counts as 0.
        return names == null ? 0 : names.length;
    }
}
