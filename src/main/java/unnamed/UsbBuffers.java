/*
 * One eight-byte array, allocated once and shared through a static field.
 */
package unnamed;

// The ASIX adapter's node ID (MAC address): 6 bytes, read with a length of 8
public final class UsbBuffers {
    public static final byte[] buffer = new byte[8];
}
