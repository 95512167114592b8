/*
 * The loaded flag is read and set under the class lock, so repeated load calls do nothing.
 */
package unnamed;

// Loads the JNI library of eu.elrodex.kopus (libkopus) once.
public final class NativeLibrary {
    private static boolean loaded;

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("kopus");
            loaded = true;
        }
    }
}
