package unnamed;

/**
 * The running camera preview: its frame size, and the buffer that is handed back to the camera
 * once a frame has been read, so the next one can be delivered.
 */
public interface PreviewSource {
    int getPreviewWidth();

    int getPreviewHeight();

    void returnPreviewBuffer();
}
