/*
 * Carries the application a model factory may need; only this package can create it.
 */
package unnamed;

import android.app.Application;

/** What a factory may use to create a model: the application of the owning activity. */
public final class CreationOptions {
    public final Application application;

    CreationOptions(Application application) {
        this.application = application;
    }
}
