/*
 * Single shared holder that loads an image from a URI, caches the last loaded bitmap together with
 * its URI, and hands out rotated results. createInstance must be called with a Context before any
 * static accessor, because getInstance throws otherwise. getImageInternal and setImageInternal
 * share the cached bitmap, its URI and a safe URI under the instance lock. For URIs from the
 * Google Photos content provider, the safe URI points to a JPEG copy in the temp photos folder.
 * cleanup recycles the bitmap and deletes that copy.
 */
package com.mitavik.mobile.bcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.ImageUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.util.concurrent.CancellationException;

public class ImageTransferContext {

    /**
     * Every internal copy is written to this same path.
     */
    public static final String COPY_GALLERY_IMAGE_PATH = PathUtils.getTempPhotosPath() + "/copy_pic_gallery.jpg";
    private static ImageTransferContext _instance;
    private final Context _context;
    private final ImageUtils.ImageLoader _imageLoader;
    private Bitmap _image;
    private Uri _imageUri;
    private Uri _safeImageUri;

    private ImageTransferContext(Context context)
    {
        _context = context;
        _imageLoader = new ImageUtils.ImageLoader();
    }


    /**
     * Same as getImage, except the given rotation is applied to the loaded or cached bitmap.
     */
    public static Bitmap getRotateImage(Uri imageUri, int rotation)
    {
    	Logger.v("ImageTransferContext", "getRotateImage(" + imageUri + ", " + rotation + ")");
        Bitmap bitmap = getInstance().getImageInternal(imageUri, rotation, Bitmap.Config.ARGB_8888, false);
        return bitmap;
    }

    /**
     * Get image.
     * Operation can be slow.
     * @param imageUri URI of image
     * @return Image, or null if it could not be loaded
     */
    
    public static Bitmap getImage(Uri imageUri)
    {
    	Logger.v("ImageTransferContext", "getImage(" + imageUri + ")");
        Bitmap bitmap = getInstance().getImageInternal(imageUri, 0, Bitmap.Config.ARGB_8888, false);
        return bitmap;
    }

    public static void cancelGetImage()
    {
    	Logger.v("ImageTransferContext", "cancelGetImage()");
        // Only the shared loader is told to cancel; the cached bitmap and URIs are left as they
        // are.
        getInstance()._imageLoader.cancelLoadImage();
    }

    public Uri getSafeImageUri() {
        return _safeImageUri;
    }

    public static void cleanup()
    {
    	Logger.v("ImageTransferContext", "cleanup()");
        getInstance().cleanupInternal();
    }

    /**
     * Keeps the first Context given; later calls return the existing instance and ignore their
     * argument.
     */
    static ImageTransferContext createInstance(Context context)
    {
        if(_instance == null)
        {
            _instance = new ImageTransferContext(context);
        }
        return _instance;
    }

    static ImageTransferContext getInstance()
    {
        if(_instance == null)
        {
            throw new NullPointerException("RecognitionContext instance is null");
        }
        return _instance;
    }

    /**
     * Get image, loading it if it is not cached.
     * Operation can be slow.
     * @param imageUri URI of image
     * @return Rotated image
     */
    private synchronized Bitmap getImageInternal(Uri imageUri, int rotation,
            Bitmap.Config config, boolean forceUpdate)
    {
        if(imageUri == null)
        {
            throw new NullPointerException("imageUri is null");
        }
        Bitmap image = null;
        // The cache is used only when the URI equals the last stored one; any other URI triggers a
        // fresh load that replaces the cache.
        if(imageUri.equals(_imageUri))
        {
            image = _image;
        }
        // A failed or cancelled load is logged, leaves the cache untouched and keeps image null,
        // and that null is still passed to rotation.
        if(image == null)
        {
            try {
                image = _imageLoader.loadImage(new ImageUtils.ImageLoader.FileBitmapDecoder(_context.getContentResolver(), imageUri),
                        new ImageUtils.ImageLoader.BcrBitmapOptionsConfigurator(config));
                setImageInternal(imageUri, image);
            } catch (ImageUtils.ImageLoaderException e) {
                Logger.w("ImageTransferContext", "Failed to load image: " + imageUri, e);
            } catch (CancellationException e) {
                Logger.i("ImageTransferContext", "Image loading cancelled: " + imageUri, e);
            }
        }
        
        image = ImageUtils.rotation(image, rotation);
        return image;
    }
    
    /**
     * Set image.
     * @param imageUri URI of image
     * @param image Image
     */
    private synchronized void setImageInternal(Uri imageUri, Bitmap image)
    {
        if(imageUri == null)
            throw new NullPointerException("imageUri is null");

        if(image == null)
            throw new NullPointerException("image is null");

        Logger.i("ImageTransferContext", "setImage(" + imageUri + ", " +
                image.getWidth() + "*" + image.getHeight() + ")");
        _imageUri = imageUri;
        _image = image;
        // Photos-provider URIs get a full-quality JPEG copy saved at COPY_GALLERY_IMAGE_PATH; any
        // other URI serves as its own safe URI.
        _safeImageUri = isNewGooglePhotosUri(imageUri) ? makeInternalCopy(image)
                : _imageUri;
    }

    private static boolean isNewGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri
                .getAuthority());
    }

    private synchronized void cleanupInternal()
    {
        // The order matters. cleanupTemp compares the safe URI with _imageUri, so _imageUri must
        // still be set when it runs; otherwise a safe URI equal to the original would be passed to
        // tryDeleteImage.
        cleanupImage();
        cleanupTemp();
        _imageUri = null;
    }

    private void cleanupTemp()
    {
        if(_safeImageUri != null)
        {
            // Only a separate copy is deleted; when the safe URI is the original image URI, that
            // image is left alone.
            if(!_safeImageUri.equals(_imageUri))
                ImageUtils.ImageSaver.tryDeleteImage(_safeImageUri);
            _safeImageUri = null;
        }
    }

    private void cleanupImage()
    {
        if(_image != null)
        {
            _image.recycle();
            _image = null;
            System.gc();
        }
    }

    private static Uri makeInternalCopy(Bitmap bitmap) {
        // Quality 100 keeps the copy as close to the decoded bitmap as JPEG allows.
        byte[] bytes = ImageUtils.ImageSaver.getJpegBytes(bitmap, 100);
        Uri uri = ImageUtils.ImageSaver.saveImage(bytes, COPY_GALLERY_IMAGE_PATH);
        return uri;
    }
}
