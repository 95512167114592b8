/*
 * Keeps the activity's connection work in a ModelBase, so its jobs, thread and worker can be
 * handed to the next instance through BaseActivity's model store. The static volatile flags are
 * shared between threads and coroutines without locking.
 */
package unnamed;

import kotlinx.coroutines.Job;

/** The activity's view model: the link-monitor job, the start-up thread, the screen loop, and the request flags. */
public final class ConnectionState extends ModelBase {
    /** A start request (StartupLoader's file list) for the LinkMonitor. */
    public static volatile boolean startRequested;
    /** A file request (ResourceLoader.requestData) for the LinkMonitor. */
    public static volatile boolean connectRequested;
    public static volatile boolean connecting;
    /** Set while the session packet awaits its reply from the link thread. */
    public static volatile boolean waitingForReply;

    /** The LinkMonitor's coroutine. */
    public Job job;
    /** The start-up thread (MainTask 2). */
    public Thread thread;
    /** The ConnectionLoop's coroutine. */
    public Job monitorJob;
    /** The LinkMonitor while it runs; it clears this when it ends. */
    public volatile Object worker;
}
