package unnamed;

import android.os.Build;

/**
 * From API 16 on, a hardware canvas no longer reports the view's transform, so the view's own
 * matrix is used instead of the canvas matrix.
 */
public final class CanvasCompat {
    private CanvasCompat() {
    }

    public static boolean useViewMatrix() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
