/*
 * A single query: whether the overflow popup is showing now.
 */
package unnamed;

/** Shows the items of a menu that do not fit as an overflow popup. */
public interface OverflowPresenter {
    boolean isOverflowShowing();
}
