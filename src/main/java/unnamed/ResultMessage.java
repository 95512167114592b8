/*
 * Carries one result to one callback: a handler that runs it calls callback.accept with the stored
 * result on that handler's thread. The kind and flag fields are kept, but run never reads them.
 */
package unnamed;

/**
 * Delivers a task's result to its callback on the thread of the handler it is posted to. kind and
 * flag are the tag and the flag of the message (CallableRunner posts kind 4, false); delivery does
 * not depend on them.
 */
public final class ResultMessage implements Runnable {
    public final Callback callback;
    public final Object result;
    public final byte kind;
    public final boolean flag;

    public ResultMessage(Callback callback, Object result, byte kind, boolean flag) {
        this.callback = callback;
        this.result = result;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        callback.accept(result);
    }
}
