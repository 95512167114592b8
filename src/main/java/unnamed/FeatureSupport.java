/*
 * Base type whose two support checks both answer false unless a subclass overrides them.
 */
package unnamed;

public abstract class FeatureSupport 
{
	public boolean isSupportedFor(int[] set)
	{
		return false;
	}

	public boolean isSupported()
	{
		return false;
	}
}
