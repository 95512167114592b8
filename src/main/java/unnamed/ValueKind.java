/*
 * Declared shortest-lived first, so ordinal rises with retention.
 */
package unnamed;

/** How long an annotation is kept: in the source only, in the class file, or at run time too. */
public enum ValueKind {
    SOURCE,
    BINARY,
    RUNTIME
}
