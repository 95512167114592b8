/*
 * Wraps one immutable byte that tells which holder kind is meant.
 */
package unnamed;

/** The key a holder model is made under; kind tells which holder (1: ArrayHolder). */
public final class HolderFactory {
    public final byte kind;

    public HolderFactory(byte kind) {
        this.kind = kind;
    }
}
