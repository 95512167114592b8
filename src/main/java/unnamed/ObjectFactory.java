/*
 * Creates ModelBase instances by class. A Kotlin class key is turned into its Java class, the
 * creation options are ignored at every step, and the class itself is instantiated through
 * CommonUtils.
 */
package unnamed;

import kotlin.reflect.KClass;

// Fabrique des instances de ModelBase à partir de leur classe
public class ObjectFactory implements InstanceFactory
{
    public static ObjectFactory INSTANCE = new ObjectFactory();

    @Override
    public ModelBase createByClass(Class cls)
    {
        return CommonUtils.newInstance(cls);
    }

    @Override
    public ModelBase createByClassWith(Class cls, CreationOptions creationExtras)
    {
        return createByClass(cls);
    }

    @Override
    public final ModelBase createForKey(KClass key, CreationOptions creationExtras)
    {
        return createByClassWith(CoroutineUtils.javaClassOf(key), creationExtras);
    }
}
