/*
 * Turns a click into a menu selection: the constructor builds one ActionMenuItem from the
 * toolbar's context and the host's title, and onClick hands that same item to the host's window
 * callback.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public final class MenuClickListener implements View.OnClickListener {

    public final ActionMenuItem menuItem;

    public final ToolbarWidgetWrapper host;

    public MenuClickListener(ToolbarWidgetWrapper host) {
        this.host = host;
        // The title is read once here, so assigning a new host.title later does not change the
        // item.
        Context context = host.toolbar.getContext();
        CharSequence title = host.title;
        ActionMenuItem item = new ActionMenuItem();
        item.numericModifiers = KeyEvent.META_CTRL_ON;
        item.alphabeticModifiers = KeyEvent.META_CTRL_ON;
        item.iconTintList = null;
        item.iconTintMode = null;
        item.hasIconTint = false;
        item.hasIconTintMode = false;
        item.flags = 16;
        item.context = context;
        item.title = title;
        this.menuItem = item;
    }

    @Override
    public final void onClick(View view) {
        // The callback is reached only while host.menuPrepared is true and host.windowCallback is
        // set.
        if (this.host.menuPrepared) {
            Window.Callback callback = this.host.windowCallback;
            if (callback != null) {
                // The same stored item is passed with featureId 0 on every click that gets this
                // far.
                callback.onMenuItemSelected(0, this.menuItem);
            }
        }
    }
}
