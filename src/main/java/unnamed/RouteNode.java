/*
 * A key tree: insert follows or creates one child per level, keyed by route.key(score), and stores
 * the route at the last child.
 */
package unnamed;

import android.util.SparseArray;

public final class RouteNode {
    public final SparseArray children;

    public Route entry;

    public RouteNode(int capacity) {
        this.children = new SparseArray(capacity);
    }

    public final void insert(Route route, int score, int depth) {
        int key = route.key(score);
        SparseArray sparseArray = this.children;
        RouteNode child = (RouteNode) sparseArray.get(key);
        if (child == null) {
            child = new RouteNode(1);
            sparseArray.put(route.key(score), child);
        }
        // insert(r, 0, 2) uses keys key(0), key(1) and key(2) and sets the third child's entry,
        // replacing any earlier entry there.
        if (depth > score) {
            child.insert(route, score + 1, depth);
        } else {
            child.entry = route;
        }
    }
}
