/*
 * Turns a drag into a bounded move: each axis delta is cut so vertices inside the target's width
 * and height stay inside, then the target moves. The start and end callbacks do nothing.
 */
package unnamed;

import java.util.List;

public class ClampedMover implements TouchMoveHandler {

    public ClampedMover(MoveTarget bounds, int index) {
        this.bounds = bounds;
        this.index = index;
    }

    @Override
    public boolean onMove(float x, float y, float dx, float dy) {
        float newDx = 0.0F;
        float newDy = 0.0F;

        // For a rejected pointer or a point outside the target, both deltas stay zero and onMove
        // returns false.
        if (bounds.acceptsPointer(x, y, index) && bounds.contains(x, y)) {
            List<Vertex> polygons = bounds.getVertices();
            AreaSize size = bounds.getSize();

            newDy = dy;
            newDx = dx;
            // Each vertex can only shrink the running delta's magnitude, so the vertex nearest an
            // edge decides.
            for (Vertex polygon : polygons) {
                newDx = clampDelta(polygon.getX(), dx, newDx, size.getWidth());
                newDy = clampDelta(polygon.getY(), dy, newDy, size.getHeight());
            }
        }
        if (!(Math.abs(newDx) > 0.0F) && !(Math.abs(newDy) > 0.0F))
            return false;
        bounds.moveBy(newDx, newDy);
        return true;
    }

    // Limits the delta so that coordinate + delta stays within [0, limit]; keeps the smaller of current and the limited delta
    public final float clampDelta(float coordinate, float delta, float current, float limit) {
        float adjusted = coordinate + delta;
        float clamped = 0.0F;

        if (adjusted < 0.0F) {
            clamped = -coordinate;
        } else if (adjusted > limit) {
            clamped = limit - coordinate;
        } else {
            clamped = delta;
        }
        // Example: coordinate 90, delta 20 and limit 100 give 110, so clamped is 10; current 20 is
        // larger, so 10 is returned.
        return Math.abs(current) > Math.abs(clamped) ? clamped : current;
    }

    @Override
    public void onMoveEnd() {
    }

    @Override
    public void onMoveStart() {
    }

    public final int index;
    public final MoveTarget bounds;
}
