/*
 * Reads and writes one slot, chosen by x, of an ArcDrawable's values array. A write that changes
 * the slot redraws the drawable and, when the drawable has a host, recomputes the host Indicator's
 * offset from the array.
 */
package unnamed;

import android.graphics.RectF;

public final class IndexedFloatProperty extends CoroutineUtils {
    public final int x;

    public IndexedFloatProperty(int x) {
        this.x = x;
    }

    @Override
    public final void setValue(ArcDrawable drawable, float value) {
        float[] values = drawable.values;
        if (values != null) {
            int index = x;
            // Writing the value already stored does nothing, so no redraw or offset update
            // happens.
            if (values[index] != value) {
                values[index] = value;
                Host host = drawable.host;
                if (host != null) {
                    float size;
                    if (values != null) {
                        // Half of (values[3] + values[2]) minus (values[1] + values[0]); for {0,
                        // 0, 100, 60} that gives 80.
                        size = (values[3] + values[2] - values[1] - values[0]) / 2f;
                    } else {
                        RectF rectF = drawable.computeBounds();
                        Metrics metrics = drawable.config.theme.metrics();
                        float end = metrics.endEdge.resolve(rectF);
                        size = (drawable.config.theme.metrics().startEdge.resolve(rectF) + end - drawable.config.theme.metrics().bottomEdge.resolve(rectF) - drawable.config.theme.metrics().topEdge.resolve(rectF)) / 2f;
                    }
                    Indicator indicator = (Indicator) host.view;
                    // The offset is 11% of size, truncated, so 80 gives 8; the indicator is
                    // recalculated only when the offset changes.
                    int offset = (int) (size * 0.11f);
                    if (indicator.offset != offset) {
                        indicator.offset = offset;
                        indicator.recalculate();
                        indicator.invalidate();
                    }
                }
                drawable.invalidateSelf();
            }
        }
    }

    @Override
    public final float getValue(ArcDrawable drawable) {
        float[] values = drawable.values;
        if (values != null) {
            return values[x];
        }
        return 0f;
    }
}
