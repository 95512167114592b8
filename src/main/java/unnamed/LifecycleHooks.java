/*
 * Two callbacks, for start and end, that take no arguments and return nothing.
 */
package unnamed;

/** Told when its owner's work begins and when it ends. */
public interface LifecycleHooks {
    void onBegin();

    void onEnd();
}
