/*
 * Stands in for AppCompat's androidx.appcompat.widget.Toolbar (appcompat is not served on Maven
 * Central). It holds only what the app's ToolbarMenuCallback reads: the menu view with its
 * overflow presenter, and the menu host whose invalidateMenu() prepares the menu again.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

import unnamed.OverflowPresenter;

/**
 * Extends FrameLayout here, while AppCompat's Toolbar extends ViewGroup directly and lays out its
 * own children.
 */
public class Toolbar extends FrameLayout {
    public final MenuView menuView = new MenuView();
    public final MenuHost menuHost = new MenuHost();

    public Toolbar(Context context) {
        super(context);
    }

    /** The toolbar's menu view; presenter shows its overflow items, null while there is none. */
    public static final class MenuView {
        public OverflowPresenter presenter;
    }

    /** The toolbar's menu host. */
    public final class MenuHost {
        /** Prepares the menu again: its items may have changed, so the toolbar lays out and redraws. */
        public void invalidateMenu() {
            requestLayout();
            invalidate();
        }
    }
}
