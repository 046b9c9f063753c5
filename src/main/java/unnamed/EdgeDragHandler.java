/*
 * onMoveStart records both corners of the side and marks it pressed. Each onMove then places them
 * from those recorded positions plus the offset, so dx and dy are taken as the total offset since
 * the drag began. onMoveEnd clears the pressed mark.
 */
package unnamed;

/**
 * Drags one side of the crop quad: both its corners move by the same offset, inside the scan area,
 * as long as the quad stays convex.
 */
public class EdgeDragHandler implements TouchMoveHandler {
    private final CropEdges cropEdges;
    private final Edge edge;
    private final int touchRadius;
    private final float minSide;
    private float startX0;
    private float startY0;
    private float startX1;
    private float startY1;

    public EdgeDragHandler(CropEdges cropEdges, Edge edge, int touchRadius, float minSide) {
        this.cropEdges = cropEdges;
        this.edge = edge;
        this.touchRadius = touchRadius;
        this.minSide = minSide;
    }

    @Override
    public void onMoveStart() {
        startX0 = edge.getStart().getX();
        startY0 = edge.getStart().getY();
        startX1 = edge.getEnd().getX();
        startY1 = edge.getEnd().getY();
        edge.setPressed(true);
    }

    @Override
    public boolean onMove(float x, float y, float dx, float dy) {
        // These are the positions before this step; they are restored if the step makes the quad
        // concave.
        float[] old = {edge.getStart().getX(), edge.getStart().getY(), edge.getEnd().getX(), edge.getEnd().getY()};
        // Each corner's clamp may allow a different shift, and the one with the smaller magnitude
        // moves both corners, so the side keeps its direction. With width 100, corners at x 90 and
        // 60 and dx 20, the clamps allow 10 and 20, and both corners move by 10.
        float mdx = smaller(cropEdges.clampX(startX0 + dx) - startX0, cropEdges.clampX(startX1 + dx) - startX1);
        float mdy = smaller(cropEdges.clampY(startY0 + dy) - startY0, cropEdges.clampY(startY1 + dy) - startY1);
        edge.getStart().setPosition(startX0 + mdx, startY0 + mdy);
        edge.getEnd().setPosition(startX1 + mdx, startY1 + mdy);
        // A rejected step goes back to the previous step's positions, not the drag's start, and
        // returns false.
        if (!cropEdges.getQuad().isConvex()) {
            edge.getStart().setPosition(old[0], old[1]);
            edge.getEnd().setPosition(old[2], old[3]);
            return false;
        }
        return true;
    }

    @Override
    public void onMoveEnd() {
        edge.setPressed(false);
    }

    private static float smaller(float a, float b) {
        return Math.abs(a) < Math.abs(b) ? a : b;
    }
}
