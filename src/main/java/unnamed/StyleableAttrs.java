package unnamed;

public final class StyleableAttrs {
    private StyleableAttrs() {}

    /**
     * The attributes RadioNetwork.readLayoutProperties reads, sorted by id as obtainStyledAttributes
     * needs. The platform has no list attributes of those names, so the nearest platform ones stand
     * for them: 0 orientation; 1..8 the list's own attributes (not read); 9 animationOrder
     * ("reverse") for reverseLayout; 10 columnCount for spanCount; 11 layout_alignParentEnd for
     * stackFromEnd.
     */
    public static final int[] LIST_VIEW = {
        android.R.attr.orientation,
        android.R.attr.clipToPadding,
        android.R.attr.descendantFocusability,
        android.R.attr.listSelector,
        android.R.attr.drawSelectorOnTop,
        android.R.attr.scrollingCache,
        android.R.attr.textFilterEnabled,
        android.R.attr.transcriptMode,
        android.R.attr.cacheColorHint,
        android.R.attr.animationOrder,
        android.R.attr.columnCount,
        android.R.attr.layout_alignParentEnd,
    };
}
