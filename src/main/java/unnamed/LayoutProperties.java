/*
 * A mutable holder with no logic; its fields keep Java defaults (0, false) until they are set.
 */
package unnamed;

/** How a list lays out its items, as read from its XML attributes. */
public final class LayoutProperties {
    public int orientation;
    public int spanCount;
    public boolean reverseLayout;
    public boolean stackFromEnd;
}
