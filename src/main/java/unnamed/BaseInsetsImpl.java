/*
 * Serves as the base for readers of a platform WindowInsets. It keeps the insets and the owning
 * wrapper, and subclasses answer each inset type as EdgeInsets and build shrunken copies.
 */
package unnamed;

import android.view.WindowInsets;

/** The insets of a window as the platform gives them, for the InsetsWrapper that holds them. */
public abstract class BaseInsetsImpl {
    /**
     * The wrapper that owns this object and exposes these insets to callers.
     */
    public final InsetsWrapper host;
    public final WindowInsets platformInsets;

    public BaseInsetsImpl(InsetsWrapper host, WindowInsets insets) {
        this.host = host;
        this.platformInsets = insets;
    }

    public abstract EdgeInsets getSystemGestureInsets();

    public abstract EdgeInsets getMandatorySystemGestureInsets();

    public abstract EdgeInsets getTappableElementInsets();

    /** The insets shrunk by the given amounts on each side. */
    public abstract InsetsWrapper inset(int left, int top, int right, int bottom);
}
