/*
 * One static int, zero unless assigned; the private constructor blocks instances.
 */
package unnamed;

/** Read before the system properties are; nothing in the app writes it. */
public final class SystemProps {
    public static int state;

    private SystemProps() {}
}
