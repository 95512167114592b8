/*
 * Gives a size hint for any Iterable.
 */
package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    private CollectionSizes() {}

    /** The size of a collection; 10 for any other iterable, whose size is not known up front. */
    public static int orDefault(Iterable iterable) {
        // A three-element List gives 3; any other Iterable, even an empty one, and null give 10.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
