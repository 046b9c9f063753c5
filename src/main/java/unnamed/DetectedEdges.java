package unnamed;

/**
 * The card outline found in an image (or the whole image when nothing was found), in image pixels.
 */
public class DetectedEdges {
    private final Quad quad;

    public DetectedEdges(Quad quad) {
        this.quad = quad;
    }

    public Quad getQuad() {
        return quad;
    }
}
