/*
 * Hosts a collapsible action view inside a FrameLayout built on that view's own context.
 */
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class ActionViewWrapper extends FrameLayout implements CollapsibleView {

    public final CollapsibleActionView actionView;

    public ActionViewWrapper(View view) {
        super(view.getContext());
        // A view lacking CollapsibleActionView throws ClassCastException here, before it is added.
        this.actionView = (CollapsibleActionView) view;
        addView(view);
    }
}
