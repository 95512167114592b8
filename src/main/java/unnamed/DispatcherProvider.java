package unnamed;

import kotlinx.coroutines.Dispatchers;

public final class DispatcherProvider {
    /** kotlinx's Default dispatcher; the view models' scopes run on it. */
    public static final TaskDispatcher defaultDispatcher = new TaskDispatcher(Dispatchers.getDefault());

    private DispatcherProvider() {}
}
