/*
 * Plain mutable fields with no behaviour; callers set and read them directly, and menuPrepared
 * starts false.
 */
package unnamed;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar as the window's action bar: windowCallback takes the chosen items, menuPrepared is
 * true once the window's menu is prepared.
 */
public final class ToolbarWidgetWrapper {
    public Toolbar toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
