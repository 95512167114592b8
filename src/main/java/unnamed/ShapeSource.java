package unnamed;

/** A step of a shape's outline that a shadow can be made from. */
public interface ShapeSource {
}
