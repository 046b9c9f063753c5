package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * The crop quad the user moves, kept inside the scan area (the image bounds). Edges join the quad's
 * corners in perimeter order. Coordinates are image pixels. It travels in intents as the crop
 * screen's result and the recognition screen's crop request. The scan area starts at (0, 0).
 */
public class CropEdges implements Parcelable, MoveTarget {
    private final Quad scanArea;
    private final Quad quad;
    private final List<Edge> edges;

    public CropEdges(Quad scanArea, DetectedEdges detectedEdges) {
        this.scanArea = scanArea;
        // The detected outline is copied, so moving the crop leaves the detection as it was.
        this.quad = new Quad(detectedEdges.getQuad().toArray());
        List<Vertex> v = quad.getVertices();
        this.edges = Arrays.asList(new Edge(v.get(0), v.get(1)), new Edge(v.get(1), v.get(2)),
                new Edge(v.get(2), v.get(3)), new Edge(v.get(3), v.get(0)));
    }

    public Quad getQuad() {
        return quad;
    }

    public Quad getScanArea() {
        return scanArea;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    @Override
    public List<Vertex> getVertices() {
        return quad.getVertices();
    }

    @Override
    public boolean acceptsPointer(float x, float y, int radius) {
        return isNear(x, y, radius);
    }

    @Override
    public AreaSize getSize() {
        float[] p = scanArea.toArray();
        return new AreaSize(Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6])),
                Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7])));
    }

    @Override
    public void moveBy(float dx, float dy) {
        for (Vertex vertex : getVertices()) {
            vertex.setPosition(vertex.getX() + dx, vertex.getY() + dy);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        return quad.contains(x, y);
    }

    /**
     * True when the point is inside the quad or within the radius of its outline.
     */
    public boolean isNear(float x, float y, int radius) {
        return contains(x, y) || findEdge(x, y, radius) != null;
    }

    /**
     * The corner closest to the point within the radius, or null.
     */
    public Vertex findVertex(float x, float y, int radius) {
        Vertex found = null;
        float best = (float) radius * radius;
        for (Vertex vertex : getVertices()) {
            float d = vertex.distanceSquared(x, y);
            if (d <= best) {
                best = d;
                found = vertex;
            }
        }
        return found;
    }

    /**
     * The edge closest to the point within the radius, or null.
     */
    public Edge findEdge(float x, float y, int radius) {
        Edge found = null;
        float best = radius;
        for (Edge edge : edges) {
            float d = edge.distanceTo(x, y);
            if (d <= best) {
                best = d;
                found = edge;
            }
        }
        return found;
    }

    /**
     * Limits a coordinate to the scan area.
     */
    public float clampX(float x) {
        return Math.max(0, Math.min(x, getSize().getWidth()));
    }

    public float clampY(float y) {
        return Math.max(0, Math.min(y, getSize().getHeight()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(scanArea.toArray());
        dest.writeFloatArray(quad.toArray());
    }

    public static final Creator<CropEdges> CREATOR = new Creator<CropEdges>() {
        @Override
        public CropEdges createFromParcel(Parcel source) {
            Quad scanArea = new Quad(source.createFloatArray());
            return new CropEdges(scanArea, new DetectedEdges(new Quad(source.createFloatArray())));
        }

        @Override
        public CropEdges[] newArray(int size) {
            return new CropEdges[size];
        }
    };
}
