/*
 * Three ways to create a model: by class, by class with creation extras, or by a Kotlin class key.
 */
package unnamed;

import kotlin.reflect.KClass;

/** Creates view models for a store. */
public interface InstanceFactory {
    ModelBase createByClass(Class cls);

    ModelBase createByClassWith(Class cls, CreationOptions creationExtras);

    ModelBase createForKey(KClass key, CreationOptions creationExtras);
}
