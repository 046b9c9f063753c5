package unnamed;

import android.content.Context;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the card in successive preview frames and compares its corners from frame to frame. When
 * all four corners have held still for a few frames it asks for focus on the card, and once focus
 * is ready it hands the card outline to the host, which takes the picture.
 * <p>
 * The card is found in the luminance plane (the first width x height bytes of an NV21 or YV12
 * frame) as the area brighter than the frame's mean; its corners are the extreme points of that
 * area along the two diagonals.
 */
public class StabilityDetector implements FrameListener {
    /** Frames in a row the corners must hold still. */
    private static final int STABLE_FRAMES = 3;
    /** A corner holds still when it moves under this share of the frame size on both axes. */
    private static final float TOLERANCE = 0.02f;
    /** Sampling step in preview pixels. */
    private static final int STEP = 4;
    /** A pixel belongs to the card when it is this much brighter than the frame's mean. */
    private static final int BRIGHTNESS_MARGIN = 16;
    /** Half the side of a corner marker, in overlay pixels. */
    private static final float MARKER = 12;

    private final Context context;
    private final PreviewSource source;
    private final AutoCropHost host;
    private final FocusController focusController;

    private float[] lastCorners;
    private int stableFrames;
    private boolean focusRequested;
    private boolean done;

    public StabilityDetector(Context context, PreviewSource source, AutoCropHost host,
            FocusController focusController) {
        this.context = context;
        this.source = source;
        this.host = host;
        this.focusController = focusController;
    }

    @Override
    public void start() {
        lastCorners = null;
        stableFrames = 0;
        focusRequested = false;
        done = false;
        source.returnPreviewBuffer();
    }

    @Override
    public void onFrame(ByteBuffer frame, int orientation) {
        if (done) {
            return;
        }
        int width = source.getPreviewWidth();
        int height = source.getPreviewHeight();
        float[] corners = detectCorners(frame, width, height);
        if (corners == null) {
            lastCorners = null;
            stableFrames = 0;
            focusRequested = false;
            host.hideAutoCropHelp();
            host.updateStabilityRect(null, null, null, null);
            source.returnPreviewBuffer();
            return;
        }

        boolean[] still = new boolean[4];
        boolean allStill = lastCorners != null;
        for (int i = 0; i < 4; i++) {
            still[i] = lastCorners != null
                    && Math.abs(corners[2 * i] - lastCorners[2 * i]) < TOLERANCE * width
                    && Math.abs(corners[2 * i + 1] - lastCorners[2 * i + 1]) < TOLERANCE * height;
            allStill &= still[i];
        }
        lastCorners = corners;
        if (allStill) {
            stableFrames++;
        } else {
            stableFrames = 0;
            // The card moved, so the focus taken on its old place is taken again.
            focusRequested = false;
        }

        float[] viewCorners = toView(corners, width, height, orientation);
        boolean stable = stableFrames >= STABLE_FRAMES;
        boolean problem = false;
        if (stable) {
            if (focusRequested && focusController.isFocusReady()) {
                done = true;
                host.showAutoCropHelp(new Quad(corners), new Quad(viewCorners));
                return;
            }
            if (focusRequested && focusController.isFocusFailed()) {
                problem = true;
                focusRequested = false;
                host.onStabilityProblem(StabilityCheck.Listener.Problem.CANNOT_FOCUS);
            } else if (!focusRequested) {
                focusRequested = true;
                focusController.doAutoFocus(
                        RelativePoint.create(Math.min(corners[0], corners[6]) / width,
                                Math.min(corners[1], corners[3]) / height),
                        RelativePoint.create(Math.max(corners[2], corners[4]) / width,
                                Math.max(corners[5], corners[7]) / height));
            }
        }

        List<RectF> stableRects = new ArrayList<RectF>();
        List<RectF> unstableRects = new ArrayList<RectF>();
        List<RectF> stabilizingRects = new ArrayList<RectF>();
        List<RectF> problemRects = new ArrayList<RectF>();
        // Turning the frame moves each preview corner to the next view corner per quarter turn.
        int shift = orientation == 90 ? 1 : orientation == 180 ? 2 : orientation == 270 ? 3 : 0;
        for (int i = 0; i < 4; i++) {
            RectF marker = new RectF(viewCorners[2 * i] - MARKER, viewCorners[2 * i + 1] - MARKER,
                    viewCorners[2 * i] + MARKER, viewCorners[2 * i + 1] + MARKER);
            if (problem) {
                problemRects.add(marker);
            } else if (!still[(i + 4 - shift) % 4]) {
                unstableRects.add(marker);
            } else if (stable) {
                stableRects.add(marker);
            } else {
                stabilizingRects.add(marker);
            }
        }
        host.updateStabilityRect(new StabilityRect(stableRects), new StabilityRect(unstableRects),
                new StabilityRect(stabilizingRects), new StabilityRect(problemRects));
        source.returnPreviewBuffer();
    }

    /**
     * @return the card's corners top-left, top-right, bottom-right, bottom-left as x, y pairs in
     *         preview pixels, or null when no card stands out from the background
     */
    static float[] detectCorners(ByteBuffer frame, int width, int height) {
        if (width <= 0 || height <= 0 || frame.capacity() < width * height) {
            return null;
        }
        long sum = 0;
        int samples = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                sum += frame.get(y * width + x) & 0xFF;
                samples++;
            }
        }
        int threshold = (int) (sum / samples) + BRIGHTNESS_MARGIN;
        float[] points = new float[samples * 2];
        int count = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                if ((frame.get(y * width + x) & 0xFF) > threshold) {
                    points[2 * count] = x;
                    points[2 * count + 1] = y;
                    count++;
                }
            }
        }
        // A card fills neither almost nothing nor almost all of the frame.
        if (count < samples / 10 || count > samples * 9 / 10) {
            return null;
        }
        return extremeCorners(points, count);
    }

    /**
     * Top-left has the least x + y, bottom-right the most; top-right has the most x - y,
     * bottom-left the least.
     */
    private static float[] extremeCorners(float[] points, int count) {
        int tl = 0, tr = 0, br = 0, bl = 0;
        for (int i = 1; i < count; i++) {
            float sum = points[2 * i] + points[2 * i + 1];
            float diff = points[2 * i] - points[2 * i + 1];
            if (sum < points[2 * tl] + points[2 * tl + 1]) tl = i;
            if (sum > points[2 * br] + points[2 * br + 1]) br = i;
            if (diff > points[2 * tr] - points[2 * tr + 1]) tr = i;
            if (diff < points[2 * bl] - points[2 * bl + 1]) bl = i;
        }
        return new float[]{points[2 * tl], points[2 * tl + 1], points[2 * tr], points[2 * tr + 1],
                points[2 * br], points[2 * br + 1], points[2 * bl], points[2 * bl + 1]};
    }

    /**
     * Turns preview corners by the display orientation (clockwise degrees) and scales them to the
     * overlay, in the same corner order.
     */
    private float[] toView(float[] corners, int width, int height, int orientation) {
        boolean sideways = orientation == 90 || orientation == 270;
        float shownWidth = sideways ? height : width;
        float shownHeight = sideways ? width : height;
        float scaleX = host.getAutoCropWidth() / shownWidth;
        float scaleY = host.getAutoCropHeight() / shownHeight;
        float[] turned = new float[8];
        for (int i = 0; i < 4; i++) {
            float x = corners[2 * i];
            float y = corners[2 * i + 1];
            float tx, ty;
            switch (orientation) {
                case 90:
                    tx = height - y;
                    ty = x;
                    break;
                case 180:
                    tx = width - x;
                    ty = height - y;
                    break;
                case 270:
                    tx = y;
                    ty = width - x;
                    break;
                default:
                    tx = x;
                    ty = y;
                    break;
            }
            turned[2 * i] = tx * scaleX;
            turned[2 * i + 1] = ty * scaleY;
        }
        return extremeCorners(turned, 4);
    }
}
