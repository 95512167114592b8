/*
 * Two volatile flags, so a change made on one thread is seen by other threads without locking.
 */
package unnamed;

/** Set while a file request runs: receiving_q for the speaker's files, receiving_response for the others. */
public final class ReceiveState {
    public static volatile boolean receiving_q;
    public static volatile boolean receiving_response;

    private ReceiveState() {}
}
