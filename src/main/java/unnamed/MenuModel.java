package unnamed;

import android.view.Menu;

/** The model of a menu: its items. */
public interface MenuModel extends Menu {
}
