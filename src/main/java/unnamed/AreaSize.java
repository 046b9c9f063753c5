package unnamed;

/**
 * Width and height of the area a shape may move in.
 */
public final class AreaSize {
    private final float width;
    private final float height;

    public AreaSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
