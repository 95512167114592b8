/*
 * Collects the pieces of one corner's outline and its shadow. reset starts a corner at a given
 * height and shadow angle. addConnectingShadow then fills any gap in the shadow's angle with a
 * turn made in place at the current end point.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline of a shape's corner: its arcs (operations) and the shadow steps that follow them
 * round (shadowOperations), with the point where the outline ends and the angle the shadow has
 * reached.
 */
public final class CornerPath {
    public final List<ArcOperation> operations = new ArrayList<>();
    public final List<ShapeBase> shadowOperations = new ArrayList<>();
    public float endX;
    public float endY;
    public float currentShadowAngle;
    public float endShadowAngle;

    /** Starts over at (0, startY), the shadow at startAngle and due to end sweepAngle further on. */
    public void reset(float startY, float startAngle, float sweepAngle) {
        endX = 0f;
        endY = startY;
        currentShadowAngle = startAngle;
        // % 360 keeps the end within one turn; for example, start 270 with sweep 180 ends at 90.
        endShadowAngle = (startAngle + sweepAngle) % 360f;
        operations.clear();
        shadowOperations.clear();
    }

    /**
     * When the shadow is not yet at nextAngle, adds a shadow arc at the end point that turns it
     * there, unless that turn is more than half a circle.
     */
    public void addConnectingShadow(float nextAngle) {
        if (currentShadowAngle == nextAngle) {
            return;
        }
        // Adding 360 keeps the difference positive: going from 270 to 0 gives (0 - 270 + 360) %
        // 360 = 90, a quarter turn.
        float sweep = (nextAngle - currentShadowAngle + 360f) % 360f;
        // Going from 0 to 270 gives 270, so nothing is added and currentShadowAngle stays 0.
        if (sweep > 180f) {
            return;
        }
        // A zero-size oval at the end point, so the shadow turns without moving the outline.
        ArcOperation turn = new ArcOperation(endX, endY, endX, endY);
        turn.startAngle = currentShadowAngle;
        turn.sweepAngle = sweep;
        // Wrapped as a TransformedShape so that it sits in the list with the other shadow steps.
        shadowOperations.add(new TransformedShape(turn));
        currentShadowAngle = nextAngle;
    }
}
