/*
 * Pairs a command letter with its numbers; the array is stored as passed, not copied.
 */
package unnamed;

/** One command of SVG path data: its letter (e.g. 'M', 'l', 'z') and its numbers. */
public final class PathCommand {
    public final char type;
    public final float[] params;

    public PathCommand(char type, float[] params) {
        this.type = type;
        this.params = params;
    }
}
