package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Cuts the card out of an image along a crop quad and straightens it into a rectangle.
 */
public final class ImageCropper {
    private ImageCropper() {
    }

    /**
     * @param bitmap    the image, possibly decoded smaller than the one the edges were set on
     * @param cropEdges the quad in the original image's pixels
     * @return the straightened card; as wide as the quad's longer top/bottom side and as high as its
     * longer left/right side (in the bitmap's pixels)
     */
    public static Bitmap crop(Bitmap bitmap, CropEdges cropEdges) {
        AreaSize size = cropEdges.getSize();
        float scaleX = size.getWidth() > 0 ? bitmap.getWidth() / size.getWidth() : 1f;
        float scaleY = size.getHeight() > 0 ? bitmap.getHeight() / size.getHeight() : 1f;
        float[] quad = cropEdges.getQuad().toArray();
        for (int i = 0; i < 8; i += 2) {
            quad[i] *= scaleX;
            quad[i + 1] *= scaleY;
        }
        int width = Math.max(1, Math.round(Math.max(distance(quad, 0, 1), distance(quad, 3, 2))));
        int height = Math.max(1, Math.round(Math.max(distance(quad, 0, 3), distance(quad, 1, 2))));
        float[] target = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(quad, 0, target, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static float distance(float[] quad, int a, int b) {
        float dx = quad[2 * a] - quad[2 * b];
        float dy = quad[2 * a + 1] - quad[2 * b + 1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
