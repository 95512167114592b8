package unnamed;

import kotlinx.coroutines.Dispatchers;

public final class IoDispatcher {
    /** kotlinx's IO dispatcher, for blocking socket and file work. */
    public static final TaskDispatcher instance = new TaskDispatcher(Dispatchers.getIO());

    private IoDispatcher() {}
}
