/*
 * Pairs a drawable with the platform View it is shown in; the reference is final.
 */
package unnamed;

import android.view.View;

/** Where an ArcDrawable is shown: view is told when the drawable's size changes. */
public final class Host {
    public final View view;

    public Host(View view) {
        this.view = view;
    }
}
