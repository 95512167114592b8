/*
 * Wraps a failed computation's throwable so it can travel where a result would.
 */
package unnamed;

/** The result of a computation that failed: the exception it threw. */
public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
