/*
 * Holds the current state and a list of observers; moveTo stores the state first and then tells
 * every observer, in the order they were added.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The activity's lifecycle state, moved by BaseActivity's callbacks, told to the observers. */
public final class LifecycleRegistry {
    public volatile LifecycleState state = LifecycleState.INITIALIZED;
    /**
     * The copy-on-write list lets an observer add or remove observers while being notified; the
     * loop walks the list as it was when notification began.
     */
    private final CopyOnWriteArrayList<Consumer<LifecycleState>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Consumer<LifecycleState> observer) {
        observers.add(observer);
    }

    public void removeObserver(Consumer<LifecycleState> observer) {
        observers.remove(observer);
    }

    void moveTo(LifecycleState next) {
        state = next;
        for (Consumer<LifecycleState> observer : observers) {
            observer.accept(next);
        }
    }
}
