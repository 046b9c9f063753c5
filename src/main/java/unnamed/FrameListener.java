package unnamed;

import java.nio.ByteBuffer;

/**
 * Receives the camera's preview frames (the buffer the camera filled, and the clockwise rotation
 * in degrees at which the frame is shown).
 */
public interface FrameListener {
    void start();

    void onFrame(ByteBuffer frame, int orientation);
}
