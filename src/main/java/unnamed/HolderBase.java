package unnamed;

/** The base of the app's holders; it declares no members of its own. */
public abstract class HolderBase {
}
