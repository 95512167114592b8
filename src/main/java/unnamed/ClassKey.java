package unnamed;

/** A model class as the view-model lookup names it. */
public final class ClassKey {
    final Class<?> javaClass;

    ClassKey(Class<?> javaClass) {
        this.javaClass = javaClass;
    }
}
