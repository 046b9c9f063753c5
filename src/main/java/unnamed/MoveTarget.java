package unnamed;

import java.util.List;

/**
 * A shape that a drag moves as a whole inside an area that starts at (0, 0).
 */
public interface MoveTarget {
    /**
     * True when a pointer at this point, with the given touch radius, may grab the shape.
     */
    boolean acceptsPointer(float x, float y, int radius);

    boolean contains(float x, float y);

    List<Vertex> getVertices();

    AreaSize getSize();

    void moveBy(float dx, float dy);
}
