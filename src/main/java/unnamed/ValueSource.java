package unnamed;

import java.util.function.Supplier;

/** Yields a value on each get(). */
public interface ValueSource extends Supplier<Object> {
}
