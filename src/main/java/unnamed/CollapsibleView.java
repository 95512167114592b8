package unnamed;

/** Marks a view that wraps a collapsible action view (ActionViewWrapper). */
public interface CollapsibleView {
}
