/*
 * Combines four edge resolvers; each maps a RectF of bounds to one coordinate, so one Metrics fits
 * any drawing area.
 */
package unnamed;

import android.graphics.RectF;

/** Where the four edges of a shape lie, each resolved against the bounds it is drawn in. */
public final class Metrics {
    public final Edge startEdge;
    public final Edge endEdge;
    public final Edge topEdge;
    public final Edge bottomEdge;

    public Metrics(Edge startEdge, Edge endEdge, Edge topEdge, Edge bottomEdge) {
        this.startEdge = startEdge;
        this.endEdge = endEdge;
        this.topEdge = topEdge;
        this.bottomEdge = bottomEdge;
    }

    /** One edge: its position in px within the given bounds. */
    public interface Edge {
        float resolve(RectF bounds);
    }
}
