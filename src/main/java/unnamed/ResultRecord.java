/*
 * Pairs a lifecycle with the observers added to it, so all of them can be removed together.
 */
package unnamed;

import java.util.ArrayList;

/** The lifecycle a result key is registered with, and the observers added to it for that key. */
public final class ResultRecord {
    public final LifecycleRegistry lifecycle;
    public final ArrayList<RegistrationObserver> observers = new ArrayList<>();

    public ResultRecord(LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * Detaches each observer from the lifecycle first, so none stays registered after the list
     * forgets it.
     */
    void clearObservers() {
        for (RegistrationObserver observer : observers) {
            lifecycle.removeObserver(observer);
        }
        observers.clear();
    }
}
