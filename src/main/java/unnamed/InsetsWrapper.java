/*
 * Bundles platform WindowInsets with the view they reached; wrap is the only way to build one.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** A window's insets, read through impl; view is the view they were dispatched to, if known. */
public final class InsetsWrapper {
    public final BaseInsetsImpl impl;
    public final View view;

    private InsetsWrapper(WindowInsets insets, View view) {
        // impl is built with a reference back to this wrapper before view is assigned, so impl's
        // constructor still sees view as null.
        this.impl = new GestureInsetsImpl(this, insets);
        this.view = view;
    }

    public static InsetsWrapper wrap(WindowInsets insets, View view) {
        return new InsetsWrapper(insets, view);
    }
}
