package unnamed;

/** A view model that owns items of its own, released in onCleared. */
public abstract class ScopedModel extends ModelBase {
}
