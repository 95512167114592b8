/*
 * Wraps platform WindowInsets and caches the gesture and tappable-element insets after converting
 * them to EdgeInsets. Each getter converts the platform value on its first call and stores it in
 * its field, so later calls return that same object. The inset method instead builds a fresh
 * wrapper around shifted platform insets.
 */
package unnamed;

import android.view.WindowInsets;

public class GestureInsetsImpl extends BaseInsetsImpl
{
    /**
     * Null means not yet computed; each field is filled by its matching getter on first use.
     */
    public EdgeInsets systemGestureInsets = null;
    public EdgeInsets mandatorySystemGestureInsets = null;
    public EdgeInsets tappableElementInsets = null;

    public GestureInsetsImpl(InsetsWrapper host, WindowInsets insets)
    {
        super(host, insets);
    }

    @Override
    public EdgeInsets getMandatorySystemGestureInsets() 
    {
        EdgeInsets insets = this.mandatorySystemGestureInsets;
        if (insets == null) 
        {
            android.graphics.Insets i = this.platformInsets.getMandatorySystemGestureInsets();
            insets = EdgeInsets.fromPlatform(i);
            this.mandatorySystemGestureInsets = insets;
        }
        return insets;
    }

    @Override
    public EdgeInsets getSystemGestureInsets() 
    {
        EdgeInsets insets = this.systemGestureInsets;
        if (insets == null) 
        {
            android.graphics.Insets i = this.platformInsets.getSystemGestureInsets();
            insets = EdgeInsets.fromPlatform(i);
            this.systemGestureInsets = insets;
        }
        return insets;
    }

    @Override
    public EdgeInsets getTappableElementInsets() 
    {
        EdgeInsets insets = this.tappableElementInsets;
        if (insets == null) 
        {
            android.graphics.Insets i = this.platformInsets.getTappableElementInsets();
            insets = EdgeInsets.fromPlatform(i);
            this.tappableElementInsets = insets;
        }
        return insets;
    }

    @Override
    public InsetsWrapper inset(int left, int top, int right, int bottom)
    {
    	// The shifted insets are a new platform object, so they get a new wrapper with empty
    	// caches instead of reusing this object's cached fields.
    	WindowInsets inset = this.platformInsets.inset(left, top, right, bottom);
    	return InsetsWrapper.wrap(inset, null);
    }
}
