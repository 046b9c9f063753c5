package unnamed;

/**
 * A corner of the crop frame drawn over the camera preview, in view pixels.
 */
public final class CornerPoint {
    public final float x;
    public final float y;

    public CornerPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
