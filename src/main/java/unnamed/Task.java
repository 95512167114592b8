package unnamed;

import java.util.concurrent.Callable;

/** Work that gives a result or throws. */
public interface Task extends Callable<Object> {
}
