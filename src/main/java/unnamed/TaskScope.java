package unnamed;

import kotlinx.coroutines.CoroutineScope;

/** A view model's coroutine scope (kotlinx's CoroutineScope). */
public interface TaskScope extends CoroutineScope {
}
