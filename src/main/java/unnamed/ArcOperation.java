/*
 * Holds one arc as a ShapeSource: the oval is fixed at construction, while the angles are set
 * afterwards.
 */
package unnamed;

import android.graphics.RectF;

/** An arc of the oval in (left, top, right, bottom), from startAngle over sweepAngle degrees. */
public final class ArcOperation implements ShapeSource {
    public final RectF oval;
    public float startAngle;
    public float sweepAngle;

    /**
     * A zero-size oval, with left equal to right and top equal to bottom, marks a turn at a single
     * point, as CornerPath builds it.
     */
    public ArcOperation(float left, float top, float right, float bottom) {
        this.oval = new RectF(left, top, right, bottom);
    }
}
