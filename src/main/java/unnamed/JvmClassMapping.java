package unnamed;

public final class JvmClassMapping {
    private JvmClassMapping() {}

    public static ClassKey getKotlinClass(Class<?> cls) {
        return new ClassKey(cls);
    }
}
