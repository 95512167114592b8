/*
 * Lets one class supply all three producers a ViewModelLazy needs, chosen by kind on each invoke.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** The producers of a ViewModelLazy: 0 the factory, 1 the activity's model store, 2 the creation extras. */
public final class ViewModelInit implements Function0<Object> {
    private final BaseActivity activity;
    private final byte kind;

    public ViewModelInit(BaseActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return ObjectFactory.INSTANCE;
            case 1:
                return activity.getModelStore();
            default:
                // Every kind other than 0 and 1 lands here and builds fresh options from the
                // application on each call.
                return new CreationOptions(activity.getApplication());
        }
    }
}
