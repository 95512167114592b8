/*
 * A scoped model that owns an ObjectList whose contents are dropped when the model is cleared.
 */
package unnamed;

public class ArrayHolder extends ScopedModel {
    public static final HolderFactory defaultKey = new HolderFactory((byte) 1);
    public final ObjectList items = new ObjectList();

    @Override // unnamed.ScopedModel
    public final void onCleared() {
        ObjectList list = this.items;
        int size = list.size;
        Object[] values = list.values;
        // An empty list has nothing to null out, so only its size is reset to 0; a non-empty list
        // goes to Logger.unreachable instead.
        if (size > 0) {
            if (values.length <= 0) {
                throw new ArrayIndexOutOfBoundsException();
            }
            values[0].getClass();
            Logger.unreachable();
        } else {
            for (int index = 0; index < size; index++) {
                values[index] = null;
            }
            list.size = 0;
        }
    }
}
