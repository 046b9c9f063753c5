package unnamed;

/**
 * Shows a magnified view around a corner while it is dragged.
 */
public interface VertexDraggablePreview {
    void show(Vertex vertex);

    void hide();
}
