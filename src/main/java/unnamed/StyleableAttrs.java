/*
 * Holds one attribute array for obtainStyledAttributes, whose result is read by position in this
 * array. Platform attribute ids sort below app ids, so the app's three attributes stay last.
 * Inserting or reordering entries shifts the indices that readers use.
 */
package unnamed;

import dalvavan.radiocom30.R;

public final class StyleableAttrs {
    private StyleableAttrs() {}

    /**
     * The attributes RadioNetwork.readLayoutProperties reads, sorted by id as obtainStyledAttributes
     * needs: 0 orientation; 1..8 the list's own platform attributes (not read); 9 reverseLayout,
     * 10 spanCount and 11 stackFromEnd, the app's own attributes (res/values/attrs.xml).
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
        R.attr.reverseLayout,
        R.attr.spanCount,
        R.attr.stackFromEnd,
    };
}
