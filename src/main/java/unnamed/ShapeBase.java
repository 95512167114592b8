/*
 * Gives every shadow step its own Matrix, which starts as the identity and is changed in place.
 */
package unnamed;

import android.graphics.Matrix;

/** A shadow step of a shape's outline; it is drawn through its render matrix. */
public abstract class ShapeBase {
    public final Matrix renderMatrix = new Matrix();
}
