/*
 * Resolves a model on the first getValue and caches it. The store map is looked up under the
 * default-key prefix plus the class's canonical name. Only on a miss are the factory and extras
 * producers called and the new model put back.
 */
package unnamed;

import java.util.HashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/** The activity's model of one class: taken from its store, or made by the factory and put there. */
public final class ViewModelLazy {
    private final KClass<?> classKey;
    private final Function0<?> storeProducer;
    private final Function0<?> factoryProducer;
    private final Function0<?> extrasProducer;
    private ModelBase cached;

    public ViewModelLazy(KClass<?> classKey, Function0<?> storeProducer, Function0<?> factoryProducer, Function0<?> extrasProducer) {
        this.classKey = classKey;
        this.storeProducer = storeProducer;
        this.factoryProducer = factoryProducer;
        this.extrasProducer = extrasProducer;
    }

    public ModelBase getValue() {
        if (cached == null) {
            @SuppressWarnings("unchecked")
            HashMap<String, ModelBase> store = (HashMap<String, ModelBase>) storeProducer.invoke();
            // The key depends only on the class, so two lazies of one class share a single model
            // through the store.
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + JvmClassMappingKt.getJavaClass(classKey).getCanonicalName();
            ModelBase model = store.get(key);
            if (model == null) {
                model = ((InstanceFactory) factoryProducer.invoke()).createForKey(classKey, (CreationOptions) extrasProducer.invoke());
                store.put(key, model);
            }
            // Later calls skip the producers entirely, even if the store has since changed.
            cached = model;
        }
        return cached;
    }
}
