package unnamed;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar as the window's action bar: a the toolbar, h its title, k the window callback that
 * takes the chosen items, l true once the window's menu is prepared.
 */
public final class mr {
    public Toolbar a;
    public CharSequence h;
    public Window.Callback k;
    public boolean l;
}
