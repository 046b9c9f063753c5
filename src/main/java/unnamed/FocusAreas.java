/*
 * Turns points and spans given as shares of the preview, from 0 to 1, into rectangles in the
 * camera's -1000 to 1000 area space. It then sets each rectangle as the single focus or metering
 * area. Each public setter builds a rectangle with around or between, clamps it, and hands it to a
 * private setter. That setter writes the parameters back only when the camera reports room for at
 * least one area.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;

/**
 * Points the camera's focus and metering at a part of the preview. The camera's area space runs
 * from -1000 to 1000 on both axes.
 */
public final class FocusAreas {
    /**
     * Half the side of the area around a touched point, in camera area units.
     */
    private static final int TOUCH_AREA_HALF_SIDE = 100;
    private static final int WEIGHT = 1000;

    private FocusAreas() {
    }

    public static boolean isFocusAreaSupported(Camera camera) {
        // The null check comes first, so this can be asked before a camera is open.
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    public static void setFocusArea(Camera camera, RelativePoint point) {
        setFocusArea(camera, around(point));
    }

    public static void setFocusArea(Camera camera, RelativePoint start, RelativePoint end) {
        setFocusArea(camera, between(start, end));
    }

    public static void setMeteringArea(Camera camera, RelativePoint point) {
        setMeteringArea(camera, around(point));
    }

    public static void setMeteringArea(Camera camera, RelativePoint start, RelativePoint end) {
        setMeteringArea(camera, between(start, end));
    }

    private static void setFocusArea(Camera camera, Rect area) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, WEIGHT)));
            // getParameters hands back a copy, so the change has no effect until it is written
            // back here.
            camera.setParameters(parameters);
        }
    }

    private static void setMeteringArea(Camera camera, Rect area) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(area, WEIGHT)));
            camera.setParameters(parameters);
        }
    }

    /**
     * Builds a 200-by-200 square centred on the point; a share of 0.5, 0.5 gives centre 0, 0 and
     * Rect(-100, -100, 100, 100), while a share of 0, 0 is clamped to Rect(-1000, -1000, -900,
     * -900).
     */
    private static Rect around(RelativePoint point) {
        int x = toArea(point.getX());
        int y = toArea(point.getY());
        return clamp(new Rect(x - TOUCH_AREA_HALF_SIDE, y - TOUCH_AREA_HALF_SIDE,
                x + TOUCH_AREA_HALF_SIDE, y + TOUCH_AREA_HALF_SIDE));
    }

    private static Rect between(RelativePoint start, RelativePoint end) {
        Rect rect = new Rect(toArea(start.getX()), toArea(start.getY()), toArea(end.getX()), toArea(end.getY()));
        // sort swaps sides so that left is at most right and top at most bottom, whichever corner
        // the drag started from.
        rect.sort();
        return clamp(rect);
    }

    private static int toArea(float share) {
        // Maps a share of 0 to 1 onto -1000 to 1000; for example, 0.25 gives round(500) - 1000 =
        // -500.
        return Math.round(share * 2000f) - 1000;
    }

    private static Rect clamp(Rect rect) {
        // Pulls each side back inside the -1000 to 1000 range the camera accepts; sides already
        // inside are left as they are.
        rect.set(Math.max(-1000, rect.left), Math.max(-1000, rect.top), Math.min(1000, rect.right), Math.min(1000, rect.bottom));
        return rect;
    }
}
