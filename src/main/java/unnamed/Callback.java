package unnamed;

import java.util.function.Consumer;

/** Takes the result of a task. */
public interface Callback extends Consumer<Object> {
}
