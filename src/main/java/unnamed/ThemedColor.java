/*
 * Pairs a shader, a colour state list and a fallback int. inflate fills only the list and its
 * default colour and leaves shader null.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

/** A colour from a theme attribute: a plain colour, or a colour state list (then color is its default). */
public final class ThemedColor {
    public final Shader shader;
    public final ColorStateList colors;
    public final int color;

    public ThemedColor(Shader shader, ColorStateList colors, int color) {
        this.shader = shader;
        this.colors = colors;
        this.color = color;
    }

    /** Inflates a colour resource (a colour or a &lt;selector&gt;); any other resource throws. */
    public static ThemedColor inflate(Resources resources, int id, Resources.Theme theme) {
        // The theme resolves attribute references inside the list; an unknown id throws
        // Resources.NotFoundException.
        ColorStateList list = resources.getColorStateList(id, theme);
        return new ThemedColor(null, list, list.getDefaultColor());
    }
}
