/*
 * Receives both the menu and the chosen item, and returns whether the choice was consumed.
 */
package unnamed;

import android.view.MenuItem;

/** Told when an item of a menu is chosen; true when the choice was handled. */
public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);
}
