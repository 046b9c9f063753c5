package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.ImageUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The scan session: the card image that goes from capture through recognition to the editor. It
 * keeps the last image decoded for the session, so the screens of one scan share it.
 */
public final class SessionHelper {
    private static final String TAG = "SessionHelper";
    /**
     * Images are decoded at most this long on their longer side.
     */
    private static final int MAX_SIDE = 2048;

    private static Uri sessionUri;
    private static int sessionRotation;
    private static Bitmap sessionBitmap;

    private SessionHelper() {
    }

    public static synchronized void startSession(Context context) {
        clearSession(context);
    }

    /**
     * A new photo replaces the session's image.
     */
    public static synchronized void onPhotoCaptured(Context context) {
        clearSession(context);
    }

    /**
     * The screen that held the session is gone; the image stays for the next screen.
     */
    public static synchronized void endSession(Context context) {
        Logger.debug(TAG, "endSession()");
    }

    /**
     * Drops the session's image. It is not recycled, as a screen may still show it.
     */
    public static synchronized void clearSession(Context context) {
        sessionUri = null;
        sessionBitmap = null;
        sessionRotation = 0;
    }

    public static synchronized Bitmap getSessionBitmap(Context context) {
        return sessionBitmap;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        return loadBitmap(context, uri, 0);
    }

    /**
     * The image at the uri turned by rotation quarter turns clockwise (see ImageUtils.rotation), or
     * null when it cannot be read.
     */
    public static synchronized Bitmap loadBitmap(Context context, Uri uri, int rotation) {
        if (uri == null) {
            return null;
        }
        if (uri.equals(sessionUri) && rotation == sessionRotation && sessionBitmap != null && !sessionBitmap.isRecycled()) {
            return sessionBitmap;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, uri, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) {
                Logger.warn(TAG, "Cannot decode " + uri);
                return null;
            }
            sessionBitmap = ImageUtils.rotation(bitmap, rotation);
            sessionUri = uri;
            sessionRotation = rotation;
            return sessionBitmap;
        } catch (IOException | SecurityException e) {
            Logger.warn(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    /**
     * Copies a picked image into the app's photo folder (the front and the back side each have
     * their own file), so it stays readable after the picker's permission ends.
     *
     * @return the copy's uri, or null when the image cannot be copied
     */
    public static Uri saveImage(Context context, Uri uri, boolean backImage) {
        File file = new File(PathUtils.getTempPhotosPath(), backImage ? "gallery_back.jpg" : "gallery.jpg");
        try {
            PathUtils.createTempPhotosDir();
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            try {
                FileUtils.copyToFile(FileUtils.getBytes(in), file);
            } finally {
                in.close();
            }
            clearSession(context);
            return Uri.fromFile(file);
        } catch (IOException | SecurityException e) {
            Logger.error(TAG, "Cannot copy " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
