/*
 * Builds a rounded corner as a quarter arc from 180 to 270 degrees, inside a square at the origin
 * whose side is twice the radius, and records both the path operation and its shadow.
 */
package unnamed;

public final class ArcPathShape extends ImageRenderer {
    @Override // unnamed.ImageRenderer
    public final void addArc(CornerPath path, float factor, float size) {
        // Example: size 40 and factor 0.25 give radius 10 and a 20 by 20 box, so the end point
        // works out to about (10, 0).
        float radius = size * factor;
        path.reset(radius, 180.0f, 90.0f);
        float diameter = radius * 2.0f;
        ArcOperation arc = new ArcOperation(0.0f, 0.0f, diameter, diameter);
        arc.startAngle = 180.0f;
        arc.sweepAngle = 90.0f;
        path.operations.add(arc);
        TransformedShape shadow = new TransformedShape(arc);
        path.addConnectingShadow(180.0f);
        path.shadowOperations.add(shadow);
        path.currentShadowAngle = 270.0f;
        // the path ends where the quarter arc finishes, at 270 degrees
        float center = (0.0f + diameter) * 0.5f;
        float halfWidth = (diameter - 0.0f) / 2.0f;
        path.endX = (float) Math.cos(Math.toRadians(270.0)) * halfWidth + center;
        path.endY = halfWidth * (float) Math.sin(Math.toRadians(270.0)) + center;
    }
}
