/*
 * A Mapper that ignores its argument and returns supplier.get() on each call.
 */
package unnamed;

public final class SupplierFunction implements Mapper {

    public final ValueSource supplier;

    public SupplierFunction(ValueSource source) {
        this.supplier = source;
    }

    @Override // unnamed.Mapper
    public final Object apply(Object obj) {
        // A null argument still throws NullPointerException.
        obj.getClass();
        return this.supplier.get();
    }
}
