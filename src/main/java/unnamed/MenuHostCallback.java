/*
 * One callback that receives the menu that closed and returns nothing.
 */
package unnamed;

/** Told when a menu shown by a host closes. */
public interface MenuHostCallback {
    void onMenuClosed(MenuModel menu);
}
