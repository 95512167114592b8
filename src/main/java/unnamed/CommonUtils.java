/*
 * Holds the shared TCP receive buffer and a reflective factory for view models.
 */
package unnamed;

public final class CommonUtils {
    /** The TCP receive buffer: readChunk reads up to 4096 bytes into it. */
    public static final byte[] receiveBuffer = new byte[4096];

    private CommonUtils() {}

    /** Creates a view model through its no-argument constructor. */
    public static ModelBase newInstance(Class cls) {
        try {
            // The class needs a no-argument constructor reachable from here. A missing,
            // inaccessible or throwing one ends in the RuntimeException below, and a class that is
            // not a ModelBase throws ClassCastException.
            return (ModelBase) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + cls, e);
        }
    }
}
