package unnamed;

/**
 * A point on the camera preview as a share of its width and height, each in 0..1.
 */
public final class RelativePoint {
    private final float x;
    private final float y;

    private RelativePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return the point, or null when a coordinate lies outside 0..1 (or is not a number)
     */
    public static RelativePoint create(float x, float y) {
        if (!(x >= 0f && x <= 1f && y >= 0f && y <= 1f)) {
            return null;
        }
        return new RelativePoint(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
