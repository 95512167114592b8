/*
 * Its static initializer runs NativeLibrary.load once, when the class loads.
 */
package eu.elrodex.kopus;

import unnamed.NativeLibrary;

public final class Opus {
    static {
        new Opus();
        NativeLibrary.load();
    }

    private Opus() {}
}
