/*
 * Writes to the platform log under one fixed tag, and also serves as a Consumer callback that logs
 * whatever it receives.
 */
package unnamed;

import android.util.Log;

/** The app's log (tag "radiocom30"). */
public class Logger implements java.util.function.Consumer<Object> {
    private static final String TAG = "radiocom30";

    public Logger() {}

    /** The activity-result callback: logs the result its registration receives. */
    @Override
    public void accept(Object result) {
        // String concatenation prints a null result as "null" instead of failing.
        Log.d(TAG, "activity result: " + result);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /** Notes that a non-null object was handed over (StringsAndResources.runIfNotNull). */
    public static void log() {
        Log.d(TAG, "object present");
    }

    /**
     * Marks a path the app never takes: a store that holds items here has nothing to release
     * them, so only an empty store returns normally.
     */
    public static void unreachable() {
        // Always throws, so any caller that reaches it ends with IllegalStateException.
        throw new IllegalStateException("only an empty store returns normally");
    }
}
