/*
 * Helpers for the JPEG bytes the capture screens handle. rotate reads the EXIF orientation and
 * re-encodes the picture upright. Companion compresses a bitmap to JPEG bytes and writes bytes to
 * a file, creating its folder. Failures while reading EXIF or writing are logged rather than
 * thrown, so callers get the input back or nothing written.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * JPEG helpers of the capture screens.
 */
public class ImageCodec {
    private static final String TAG = "ImageCodec";
    /**
     * Quality of the JPEG written when a photo has to be turned.
     */
    private static final int ROTATED_QUALITY = 95;

    public static final ImageCodec DEFAULT = new ImageCodec();
    public static final Companion Companion = new Companion();

    /**
     * Turns a camera JPEG upright as its EXIF orientation says. A JPEG that is already upright (or
     * that has no orientation) comes back unchanged; null stays null.
     */
    public byte[] rotate(byte[] jpeg) {
        if (jpeg == null) {
            return null;
        }
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(jpeg))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    // Orientations that are not a plain 90, 180 or 270 degree turn, mirrored ones
                    // among them, pass through unchanged.
                    return jpeg;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap == null) {
                // A JPEG that cannot be decoded is returned as it came.
                return jpeg;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A turn of 90 or 270 swaps the sides, so 4000x3000 becomes 3000x4000; the filter flag
            // smooths the resampled pixels.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Re-encoding drops the EXIF tags, so the upright result cannot be turned a second
            // time by its orientation tag.
            return Companion.compress(rotated, ROTATED_QUALITY);
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot read the photo's orientation", e);
            return jpeg;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public byte[] compress(Bitmap bitmap, int quality) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return out.toByteArray();
        }

        /**
         * Writes the bytes to the file at path, creating its folder.
         */
        public void write(byte[] data, String path) {
            File file = new File(path);
            try {
                File dir = file.getParentFile();
                // isDirectory is checked first because mkdirs returns false when the folder
                // already exists.
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                FileUtils.copyToFile(data, file);
            } catch (IOException e) {
                // The error is only logged, so the caller cannot tell whether the file was
                // written.
                Logger.error(TAG, "Cannot write " + path, e);
            }
        }
    }
}
