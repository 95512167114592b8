/*
 * Shares the last drawn hit rectangles of the two buttons; the fields are volatile, so a reader on
 * another thread sees the newest Rect reference.
 */
package unnamed;

import android.graphics.Rect;

/** Where the "-" and "+" buttons were last drawn (canvas coordinates); null until drawn. */
public final class ButtonBounds {
    public static volatile Rect minus;
    public static volatile Rect plus;
}
