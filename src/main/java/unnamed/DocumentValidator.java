/*
 * Checks whether detected corner points form an acceptable document shape in the frame. isValid
 * chains three tests: the area relative to the frame, the span of the bounding box, and the
 * overshoot past the frame edges. Only the last test changes state, by retuning the shared
 * tolerance when it fails, so the same input can give different results on later calls.
 */
package unnamed;

import android.graphics.Point;

public final class DocumentValidator {
    /**
     * Singleton instance.
     */
    public static final DocumentValidator instance = new DocumentValidator();

    /**
     * Shared by all callers; isWithinBounds resets it to 0.01 or 0.05 after each failure.
     */
    public static float tolerance = 0.01f;

    /**
     * Always throws, so the return false after each call is never reached.
     */
    public final Void throwEmptyBoundary() {
        throw new IllegalArgumentException("Document boundary points list is empty");
    }

    public final boolean isValid(DetectionData data, DetectionSettings settings) {
        // Short-circuits, so isWithinBounds and its tolerance update run only after both size
        // checks pass.
        return isLargeEnough(data, settings) && isLargeInFrame(data) && isWithinBounds(data);
    }

    public final boolean isLargeEnough(DetectionData data, DetectionSettings settings) {
        Point[] points = data.getPoints();
        // Needs at least four points in boundary order and splits the shape along diagonal 0–2.
        // For example, (0,0),(100,0),(100,50),(0,50) in a 200x100 frame give (2500+2500)/20000 =
        // 0.25.
        float area = (triangleArea(points[0], points[1], points[2])
                + triangleArea(points[0], points[2], points[3])) / (data.getFrameSize().getWidth() * data.getFrameSize().getHeight());

        return area > settings.getMinAreaRatio();
    }

    public final float triangleArea(Point x, Point y, Point z) {
        // Half the absolute cross product; the cast precedes the division, so (0,0),(5,0),(0,1)
        // gives 2.5, not 2.
        return (float) Math.abs((y.x - x.x) * (z.y - x.y) - (y.y - x.y) * (z.x - x.x)) / 2;
    }

    public final boolean isLargeInFrame(DetectionData data) {
        Point[] points = data.getPoints();
        if (points.length == 0) {
            throwEmptyBoundary();
            return false;
        }

        int leftX = minByX(points).x;

        int rightX = maxByX(points).x;

        int topY = minByY(points).y;

        int bottomY = maxByY(points).y;

        float widthRatio = ((float) (rightX - leftX)) / data.getFrameSize().getWidth();
        float heightRatio = ((float) (bottomY - topY)) / data.getFrameSize().getHeight();

        // One axis is enough: a box 130 wide in a 200-wide frame passes (0.65) whatever its
        // height.
        return Math.max(widthRatio, heightRatio) > 0.6f;
    }

    public final boolean isWithinBounds(DetectionData data) {
        Point[] points = data.getPoints();
        if (points.length == 0) {
            throwEmptyBoundary();
            return false;
        }

        int leftX = minByX(points).x;

        int rightX = maxByX(points).x;

        int topY = minByY(points).y;

        int bottomY = maxByY(points).y;

        float width = data.getFrameSize().getWidth();
        float height = data.getFrameSize().getHeight();

        float maxOvershoot = 0f;
        // Each term is the fraction of the frame outside one edge; inside points give negative
        // terms, so 0 means fully inside.
        maxOvershoot = Math.max(maxOvershoot, -leftX / width);
        maxOvershoot = Math.max(maxOvershoot, (rightX - width) / width);
        maxOvershoot = Math.max(maxOvershoot, -topY / height);
        maxOvershoot = Math.max(maxOvershoot, (bottomY - height) / height);

        if (maxOvershoot > tolerance) {
            // An overshoot of 0.02 fails at 0.01 and loosens the limit to 0.05, so the next such
            // frame passes; overshoots above 0.05 reset it to 0.01.
            tolerance = maxOvershoot > 0.05f ? 0.01f : 0.05f;
            return false;
        }

        return true;
    }

    /**
     * First point with the smallest x; points must not be empty.
     */
    private static Point minByX(Point[] points) {
        Point result = points[0];
        int minX = result.x;
        for (int i = 1; i < points.length; i++) {
            if (minX > points[i].x) {
                result = points[i];
                minX = result.x;
            }
        }
        return result;
    }

    /**
     * First point with the largest x; points must not be empty.
     */
    private static Point maxByX(Point[] points) {
        Point result = points[0];
        int maxX = result.x;
        for (int i = 1; i < points.length; i++) {
            if (maxX < points[i].x) {
                result = points[i];
                maxX = result.x;
            }
        }
        return result;
    }

    /**
     * First point with the smallest y; points must not be empty.
     */
    private static Point minByY(Point[] points) {
        Point result = points[0];
        int minY = result.y;
        for (int i = 1; i < points.length; i++) {
            if (minY > points[i].y) {
                result = points[i];
                minY = result.y;
            }
        }
        return result;
    }

    /**
     * First point with the largest y; points must not be empty.
     */
    private static Point maxByY(Point[] points) {
        Point result = points[0];
        int maxY = result.y;
        for (int i = 1; i < points.length; i++) {
            if (maxY < points[i].y) {
                result = points[i];
                maxY = result.y;
            }
        }
        return result;
    }
}
