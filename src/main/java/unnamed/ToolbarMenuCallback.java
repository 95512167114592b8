/*
 * Menu callback bound to a toolbar. Item selection is never handled here, and closing the menu
 * asks the toolbar's menu host to rebuild its menu unless the overflow menu is still showing.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarMenuCallback implements MenuHostCallback, MenuCallback
{
    public final Toolbar toolbar;

    public ToolbarMenuCallback(Toolbar toolbar)
    {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem item)
    {
        return false;
    }

    @Override
    public final void onMenuClosed(MenuModel menu)
    {
        Toolbar toolbar = this.toolbar;
        OverflowPresenter presenter = toolbar.menuView.presenter;
        if (presenter != null && presenter.isOverflowShowing())
        {
            return;
        }
        toolbar.menuHost.invalidateMenu();
    }

}
