package unnamed;

import java.util.function.Function;

/** A one-argument function. */
public interface Mapper extends Function<Object, Object> {
}
