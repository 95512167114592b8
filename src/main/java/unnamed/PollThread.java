/*
 * Every 200 ms, compares the state button with UsbDriverSetup.status, and updates and redraws the
 * button when they differ.
 */
package unnamed;

/**
 * While the activity is resumed, keeps the radio state shown by the state button in step with the
 * channel status: off on channel 0, receive on a channel; transmit is left to push-to-talk.
 */
public final class PollThread extends Thread {
    public static volatile Thread current;

    @Override
    public void run() {
        try {
            // An interrupt during the sleep throws and ends the loop; an interrupt between sleeps
            // is caught by isInterrupted.
            while (!isInterrupted()) {
                ScreenRegistry screens = ScreenRegistry.instance;
                int state = screens.getState();
                int wanted = UsbDriverSetup.status == 0 ? 0 : 1;
                // State 2 is never overwritten, so transmit survives the poll; for example, state
                // 1 with status 0 becomes 0.
                if (state != 2 && state != wanted) {
                    screens.setState(wanted);
                    screens.dispatch(ImageCache.instance);
                }
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            // interrupted by onPause / onDestroy: the poll ends
        }
    }
}
