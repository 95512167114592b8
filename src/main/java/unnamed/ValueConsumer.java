package unnamed;

import java.util.function.Consumer;

/** Takes one value at a time. */
public interface ValueConsumer extends Consumer<Object> {
}
