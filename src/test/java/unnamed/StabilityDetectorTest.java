/*
 * Feeds StabilityDetector synthetic preview frames through a local Host that acts as its preview
 * source, auto-crop host and focus controller at once, recording the last crop shown and counting
 * focus requests. A card that shifts every frame must get no focus request; a still card must get
 * one, and its crop quad arrives only after focusReady turns true.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class StabilityDetectorTest {
    private static final int W = 64;
    private static final int H = 48;

    private Quad shownCrop;
    private int focusRequests;
    private boolean focusReady;

    /** A dark frame with a bright card from (left, top) up to (right, bottom). */
    private static ByteBuffer frame(int left, int top, int right, int bottom) {
        // W*H*3/2 is a YUV 4:2:0 frame: 3072 luma bytes for 64x48 and 1536 chroma bytes after
        // them; only luma is written, so chroma stays 0.
        ByteBuffer frame = ByteBuffer.allocate(W * H * 3 / 2);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean card = x >= left && x < right && y >= top && y < bottom;
                frame.put(y * W + x, (byte) (card ? 200 : 20));
            }
        }
        return frame;
    }

    @Test
    public void aCardThatHoldsStillIsFocusedThenHandedOverAndAMovingOneIsNot() {
        class Host implements PreviewSource, AutoCropHost, FocusController {
            public int getPreviewWidth() { return W; }
            public int getPreviewHeight() { return H; }
            public void returnPreviewBuffer() { }
            public void hideAutoCropHelp() { }
            public void showAutoCropHelp(Quad cropQuad, Quad viewQuad) { shownCrop = cropQuad; }
            public void updateStabilityRect(StabilityRect a, StabilityRect b, StabilityRect c, StabilityRect d) { }
            public int getAutoCropWidth() { return W; }
            public int getAutoCropHeight() { return H; }
            public void onStabilityProblem(Problem problem) { }
            public boolean isFocusReady() { return focusReady; }
            public boolean isFocusFailed() { return false; }
            public void doAutoFocus(RelativePoint start, RelativePoint end) { focusRequests++; }
        }
        Host host = new Host();
        StabilityDetector detector = new StabilityDetector(RuntimeEnvironment.getApplication(), host, host, host);
        detector.start();

        // A card that keeps moving is neither focused on nor handed over.
        for (int i = 0; i < 6; i++) {
            // i % 2 alternates the card between x 8..39 and x 16..47, an 8-pixel shift every
            // frame.
            detector.onFrame(frame(8 + 8 * (i % 2), 12, 40 + 8 * (i % 2), 36), 0);
        }
        assertEquals(0, focusRequests);

        // Held still: after three still frames focus is asked for once, and once focus is ready
        // the card's corners (in preview pixels, sampled every 4) go to the host.
        for (int i = 0; i < 5; i++) {
            detector.onFrame(frame(16, 12, 48, 36), 0);
        }
        assertEquals(1, focusRequests);
        assertNull(shownCrop);
        focusReady = true;
        detector.onFrame(frame(16, 12, 48, 36), 0);
        // The card covers x 16..47 and y 12..35; sampled every 4 pixels, the last columns and rows
        // inside it are 44 and 32, which gives these corners.
        assertArrayEquals(new float[]{16, 12, 44, 12, 44, 32, 16, 32}, shownCrop.toArray(), 0f);
    }
}
