/*
 * Shape subclass whose two constructors take their arguments but store nothing from them.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.ArrayList;

public final class TransformedShape extends ShapeBase 
{
	public TransformedShape(ArrayList shapes, Matrix transform) 
	{
	}

	public TransformedShape(ShapeSource source) 
	{
	}
}
