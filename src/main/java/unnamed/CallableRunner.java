/*
 * Calls task and posts a ResultMessage with callback and its result to handler; if call throws an
 * Exception, the result posted is null.
 */
package unnamed;

import android.os.Handler;

public final class CallableRunner implements Runnable {
    public Callback callback;
    public Task task;
    public Handler handler;

    @Override
    public final void run() {
        Object result;
        try {
            result = this.task.call();
        } catch (Exception exception) {
            result = null;
        }
        handler.post(new ResultMessage(this.callback, result, (byte) 4, false));
    }
}
