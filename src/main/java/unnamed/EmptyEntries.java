/*
 * One shared immutable empty map; any write to it throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

/** The entries of a state that was never saved: none (a read-only empty map). */
public final class EmptyEntries {
    public static final Map INSTANCE = Collections.emptyMap();

    private EmptyEntries() {}
}
