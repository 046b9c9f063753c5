/*
 * Holds the two Vertex objects it is given rather than copies, so moving a corner moves each edge
 * that shares it. The pressed flag marks the side being dragged.
 */
package unnamed;

/**
 * A side of the crop quad between two of its vertices.
 */
public class Edge {
    private final Vertex start;
    private final Vertex end;
    private boolean pressed;

    public Edge(Vertex start, Vertex end) {
        this.start = start;
        this.end = end;
    }

    public Vertex getStart() {
        return start;
    }

    public Vertex getEnd() {
        return end;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Distance from a point to this segment.
     */
    public float distanceTo(float x, float y) {
        float ax = start.getX();
        float ay = start.getY();
        float dx = end.getX() - ax;
        float dy = end.getY() - ay;
        float lengthSquared = dx * dx + dy * dy;
        // t is the point's projection along the segment, as a share of its length. A zero-length
        // edge uses t = 0, which avoids dividing by zero and measures to the start point.
        float t = lengthSquared == 0 ? 0 : ((x - ax) * dx + (y - ay) * dy) / lengthSquared;
        // Clamping keeps the nearest point on the segment. For (0,0) to (10,0) and point (15,3), t
        // = 1.5 becomes 1, and the distance to (10,0) is about 5.83.
        t = Math.max(0, Math.min(1, t));
        float px = ax + t * dx - x;
        float py = ay + t * dy - y;
        return (float) Math.sqrt(px * px + py * py);
    }
}
