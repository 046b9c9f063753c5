package unnamed;

/**
 * One drag gesture on the crop quad: started on touch down, fed with image coordinates and the
 * offset from the gesture's first point, ended on touch up.
 */
public interface TouchMoveHandler {
    void onMoveStart();

    /**
     * @return true when the quad changed
     */
    boolean onMove(float x, float y, float dx, float dy);

    void onMoveEnd();
}
