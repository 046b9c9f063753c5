package unnamed;

import android.graphics.RectF;

import java.util.List;

/**
 * Square markers around the detected corners that share one stability state, in overlay pixels.
 */
public final class StabilityRect {
    private final List<RectF> rects;

    public StabilityRect(List<RectF> rects) {
        this.rects = rects;
    }

    public List<RectF> getRects() {
        return rects;
    }
}
