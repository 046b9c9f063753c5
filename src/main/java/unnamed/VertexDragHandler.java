/*
 * Each move places the vertex at its start plus the gesture offset, clamped by CropEdges, and
 * undoes any step that makes the quad concave or a side touching the vertex too short; the
 * preview, when set, follows the vertex.
 */
package unnamed;

/**
 * Drags one corner of the crop quad. The corner stays inside the scan area, the quad stays convex
 * and no side gets shorter than the minimum side length.
 */
public class VertexDragHandler implements TouchMoveHandler {
    private final CropEdges cropEdges;
    private final Vertex vertex;
    private final int touchRadius;
    private final float minSide;
    private VertexDraggablePreview preview;
    private float startX;
    private float startY;

    public VertexDragHandler(CropEdges cropEdges, Vertex vertex, int touchRadius, float minSide) {
        this.cropEdges = cropEdges;
        this.vertex = vertex;
        this.touchRadius = touchRadius;
        this.minSide = minSide;
    }

    public void setPreview(VertexDraggablePreview preview) {
        this.preview = preview;
    }

    @Override
    public void onMoveStart() {
        // Offsets count from the gesture's first point, so the start is saved once here rather
        // than summed per move.
        startX = vertex.getX();
        startY = vertex.getY();
        vertex.setPressed(true);
        if (preview != null) {
            preview.show(vertex);
        }
    }

    @Override
    public boolean onMove(float x, float y, float dx, float dy) {
        float oldX = vertex.getX();
        float oldY = vertex.getY();
        vertex.setPosition(cropEdges.clampX(startX + dx), cropEdges.clampY(startY + dy));
        if (!cropEdges.getQuad().isConvex() || tooShort()) {
            // Undoing the step leaves the vertex at its last accepted spot instead of letting the
            // quad go invalid.
            vertex.setPosition(oldX, oldY);
            return false;
        }
        if (preview != null) {
            preview.show(vertex);
        }
        // False when clamping kept the vertex in place, as when dragging further past the scan
        // area's edge.
        return oldX != vertex.getX() || oldY != vertex.getY();
    }

    private boolean tooShort() {
        for (Edge edge : cropEdges.getEdges()) {
            if ((edge.getStart() == vertex || edge.getEnd() == vertex)
                    && edge.getStart().distanceSquared(edge.getEnd().getX(), edge.getEnd().getY()) < minSide * minSide) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMoveEnd() {
        vertex.setPressed(false);
        if (preview != null) {
            preview.hide();
        }
    }
}
