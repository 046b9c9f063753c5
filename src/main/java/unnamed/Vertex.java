package unnamed;

/**
 * A corner (or edge midpoint) of the crop quad, with a pressed state for drawing.
 */
public class Vertex {
    private final FloatPoint position;
    private boolean pressed;

    public Vertex(FloatPoint position) {
        this.position = position;
    }

    public float getX() {
        return position.getX();
    }

    public float getY() {
        return position.getY();
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Squared distance to a point.
     */
    public float distanceSquared(float x, float y) {
        float dx = getX() - x;
        float dy = getY() - y;
        return dx * dx + dy * dy;
    }
}
