/*
 * Compares a name with ResourceLoader's pending request name; while none is pending, equals(null)
 * gives false.
 */
package unnamed;

public final class FileChecker {
    private FileChecker() {}

    /** True while the named file is still being received. */
    public static boolean check(String name) {
        return name.equals(ResourceLoader.pending);
    }
}
