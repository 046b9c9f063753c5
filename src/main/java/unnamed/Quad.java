/*
 * Keeps four corners as Vertex objects in a fixed perimeter order that getVertices, toArray and
 * both geometry tests depend on. The tests walk the edges with modulo 4 and use cross-product
 * signs, so the result does not depend on which way the outline winds.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Four corners in perimeter order: top left, top right, bottom right, bottom left.
 */
public class Quad {
    private final Vertex topLeft;
    private final Vertex topRight;
    private final Vertex bottomRight;
    private final Vertex bottomLeft;

    /**
     * Reads the first eight entries as four x/y pairs; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Quad(float[] points) {
        this(points[0], points[1], points[2], points[3], points[4], points[5], points[6], points[7]);
    }

    public Quad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        topLeft = new Vertex(new FloatPoint(x0, y0));
        topRight = new Vertex(new FloatPoint(x1, y1));
        bottomRight = new Vertex(new FloatPoint(x2, y2));
        bottomLeft = new Vertex(new FloatPoint(x3, y3));
    }

    /**
     * Example: fromRect(0, 0, 4, 2) gives the corners (0,0), (4,0), (4,2), (0,2).
     */
    public static Quad fromRect(float left, float top, float right, float bottom) {
        return new Quad(left, top, right, top, right, bottom, left, bottom);
    }

    public Vertex getTopLeft() {
        return topLeft;
    }

    public Vertex getTopRight() {
        return topRight;
    }

    public Vertex getBottomRight() {
        return bottomRight;
    }

    public Vertex getBottomLeft() {
        return bottomLeft;
    }

    public List<Vertex> getVertices() {
        return Arrays.asList(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * The corners as x/y pairs in perimeter order.
     */
    public float[] toArray() {
        // Example: the rectangle above gives {0, 0, 4, 0, 4, 2, 0, 2}.
        float[] points = new float[8];
        int i = 0;
        for (Vertex vertex : getVertices()) {
            points[i++] = vertex.getX();
            points[i++] = vertex.getY();
        }
        return points;
    }

    /**
     * True when the point lies inside the quad (or on its outline). The quad is taken as convex.
     */
    public boolean contains(float x, float y) {
        List<Vertex> vertices = getVertices();
        int sign = 0;
        // The point must lie on the same side of every edge; a zero cross means it lies on the
        // edge's line, so that edge casts no vote.
        for (int i = 0; i < 4; i++) {
            Vertex a = vertices.get(i);
            Vertex b = vertices.get((i + 1) % 4);
            // Example with the rectangle above: (2,1) gives 4 on every edge and is inside; (5,1)
            // gives 4 on the first edge but 0*1 - 2*(5-4) = -2 on the second, so it is outside.
            float cross = (b.getX() - a.getX()) * (y - a.getY()) - (b.getY() - a.getY()) * (x - a.getX());
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s != 0) {
                if (sign != 0 && s != sign) {
                    return false;
                }
                sign = s;
            }
        }
        return true;
    }

    /**
     * True when the corners turn the same way all around, i.e. the outline does not cross itself.
     */
    public boolean isConvex() {
        // At each corner b the cross of the incoming and outgoing edges must keep one sign; a
        // crossed outline turns both ways.
        List<Vertex> vertices = getVertices();
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Vertex a = vertices.get(i);
            Vertex b = vertices.get((i + 1) % 4);
            Vertex c = vertices.get((i + 2) % 4);
            // Example at corner (4,0) of the rectangle above: 4*2 - 0*0 = 8, positive like the
            // other three corners.
            float cross = (b.getX() - a.getX()) * (c.getY() - b.getY()) - (b.getY() - a.getY()) * (c.getX() - b.getX());
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            // A zero cross (three corners on one line, or two corners equal) fails at once.
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }
}
