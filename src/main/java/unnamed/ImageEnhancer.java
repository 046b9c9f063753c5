package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Makes a dim or flat card photo easier to read: a contrast stretch around mid grey.
 */
public final class ImageEnhancer {
    /**
     * Contrast gain; 1 leaves the image as it is.
     */
    private static final float CONTRAST = 1.4f;

    private ImageEnhancer() {
    }

    public static Bitmap enhance(Bitmap bitmap) {
        float translate = 128f * (1f - CONTRAST);
        ColorMatrix matrix = new ColorMatrix(new float[]{
                CONTRAST, 0, 0, 0, translate,
                0, CONTRAST, 0, 0, translate,
                0, 0, CONTRAST, 0, translate,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
