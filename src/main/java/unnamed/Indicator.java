/*
 * A View that keeps a rectangle inset from its own bounds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** A view whose indicator area is inset by offset px on each side; recalculate() places it. */
public class Indicator extends View {
    public int offset;
    public final Rect area = new Rect();

    public Indicator(Context context) {
        super(context);
    }

    public void recalculate() {
        // Reads the current size, so it must run after layout: offset 4 on a 100×50 view gives (4,
        // 4) to (96, 46).
        area.set(offset, offset, getWidth() - offset, getHeight() - offset);
    }
}
