/*
 * Serves as the abstract base of ArcDrawable's float properties and collects static helpers. The
 * file helpers map a kind number to an external files folder and store received files chunk by
 * chunk: writeFile starts or truncates a file, appendFile adds to it, and readFile loads a whole
 * file into a caller's buffer. The coroutine helpers build one scope per model on its first
 * request and launch blocks on it through kotlinx.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * Base of the float properties of ArcDrawable, and the app's helpers for the downloaded files and
 * the coroutines of the view model.
 */
public abstract class CoroutineUtils {
    /** The LED display loop of the USB driver (one at a time). */
    public static Thread workerThread;

    /**
     * Subclasses write one animated value into the drawable; getValue reads the same value back.
     */
    public abstract void setValue(ArcDrawable drawable, float value);

    public abstract float getValue(ArcDrawable drawable);

    public static <T> List<T> listOf(T element) {
        // Returns an immutable one-element list, so add or remove throws
        // UnsupportedOperationException.
        return Collections.singletonList(element);
    }

    /**
     * The external files sub-folder of a kind: 1 the user's files, 3 the images, 4 the data (XML
     * and sound files).
     */
    public static File folder(int kind) {
        return ImageRenderer.getContext().getExternalFilesDir(folderName(kind));
    }

    /** The kind's folder name; getExternalFilesDir creates the folder, this does not. */
    static String folderName(int kind) {
        // Any kind other than 1 or 3, such as 4 or 0, gives "data".
        return kind == 1 ? "user" : kind == 3 ? "images" : "data";
    }

    /** Where a received file is stored: pictures with the images, everything else with the data. */
    public static File fileFor(String name) {
        // The check is case-sensitive, so "map.PNG" goes to the data folder.
        boolean picture = name.endsWith(".png") || name.endsWith(".webp");
        return new File(folder(picture ? 3 : 4), name);
    }

    /** Starts a received file with its first n bytes. */
    public static void writeFile(int n, String name, byte[] buffer) {
        store(n, name, buffer, false);
    }

    /** Adds the next n received bytes to the file. */
    public static void appendFile(int n, String name, byte[] buffer) {
        store(n, name, buffer, true);
    }

    private static void store(int n, String name, byte[] buffer, boolean append) {
        // append false creates or truncates the file, and true adds at its end; either way the
        // stream is closed after this one chunk.
        try (FileOutputStream out = new FileOutputStream(fileFor(name), append)) {
            out.write(buffer, 0, n);
        } catch (IOException e) {
            // The error is only printed, so callers are not told that the chunk was lost.
            e.printStackTrace();
        }
    }

    /** Reads a file of the kind's folder into the buffer; the byte count, or -1 when absent. */
    public static int readFile(int kind, String name, byte[] buffer) {
        File file = new File(folder(kind), name);
        // A missing file and a folder of that name both give -1.
        if (!file.isFile()) {
            return -1;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            int total = 0;
            int n;
            // Reads until the buffer is full or the stream ends. A 10000-byte file read into a
            // 4096-byte buffer returns 4096, and the rest is not read; an empty file returns 0,
            // not -1.
            while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Drops the empty files that a failed transfer left in the kind's folder, so they are fetched again. */
    public static void prefetch(int kind) {
        // listFiles returns null when the folder does not exist or cannot be listed.
        File[] files = folder(kind).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.length() == 0) {
                    file.delete();
                }
            }
        }
    }

    /** The model's scope: kotlinx's SupervisorJob on the default dispatcher, cancelled when the model is cleared. */
    public static CoroutineScope scopeOf(ModelBase model) {
        // Locking on the model makes concurrent first calls share one scope.
        synchronized (model) {
            if (model.scope == null) {
                // SupervisorJob keeps one failed child from cancelling its siblings.
                kotlin.coroutines.CoroutineContext context = kotlinx.coroutines.SupervisorKt.SupervisorJob(null)
                        .plus(Dispatchers.getDefault());
                // CoroutineScope has a single method that returns its context, so a lambda
                // implements it.
                model.scope = () -> context;
            }
            return model.scope;
        }
    }

    /** kotlinx's launch; mask bit 0 means the context was left out (EmptyCoroutineContext). */
    @SuppressWarnings("unchecked")
    public static Job launch(CoroutineScope scope, kotlin.coroutines.CoroutineContext context,
            kotlin.jvm.functions.Function2 block, int mask) {
        // For example, mask 1 ignores the context argument entirely, while mask 0 uses it as
        // given.
        if ((mask & 1) != 0) {
            context = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
        }
        // DEFAULT start schedules the block at once on the context's dispatcher.
        return kotlinx.coroutines.BuildersKt.launch(scope, context,
                kotlinx.coroutines.CoroutineStart.DEFAULT, block);
    }

    public static Class javaClassOf(KClass key) {
        // Converts a Kotlin class reference to its java.lang.Class.
        return JvmClassMappingKt.getJavaClass(key);
    }
}
