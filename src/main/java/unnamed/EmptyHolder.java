/*
 * Declares a final subclass of HolderBase that adds no members of its own.
 */
package unnamed;

public final class EmptyHolder extends HolderBase 
{
}
