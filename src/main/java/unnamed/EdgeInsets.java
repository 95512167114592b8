/*
 * Holds a window's four inset distances as final ints; fromPlatform copies left, top, right and
 * bottom from the platform Insets into the matching constructor parameters.
 */
package unnamed;

import android.graphics.Insets;

/** Distances in px from each edge of a window. */
public final class EdgeInsets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static EdgeInsets fromPlatform(Insets insets) {
        return new EdgeInsets(insets.left, insets.top, insets.right, insets.bottom);
    }
}
