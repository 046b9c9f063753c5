/*
 * Shows an image picked by URI for cropping: onCreateView inflates the layout, then loadImage
 * decodes a size-limited bitmap, tells the crop view how bitmap pixels relate to the full image
 * and gives it a first quad plus the whole image as the scan area. Because of that scale factor
 * the quad stays in the full image's pixels while the bitmap is smaller. Both buttons go through
 * finishCrop, which reports to the host activity only when the activity implements OnCropListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.manual_crop.ui.widget.crop.CropImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the card image with a movable crop quad. "Crop" hands the quad (in the image's own pixels)
 * to the hosting activity, "Keep whole image" hands back no crop.
 */
public class CropImageFragment extends Fragment {
    private static final String TAG = "CropImageFragment";
    private static final String ARG_IMAGE_URI = "image_uri";
    /**
     * The shown bitmap is decoded at most this long on its longer side.
     */
    private static final int MAX_PREVIEW_SIDE = 1280;
    /**
     * The first crop quad is the image inset by this share of its size on each side.
     */
    private static final float INITIAL_INSET = 0.05f;

    public interface OnCropListener {
        /**
         * When needCrop is false the edges argument is null, so a listener must check the flag
         * before using them.
         */
        void onCropFinished(boolean needCrop, CropEdges edges);
    }

    private CropImageView cropImageView;

    /**
     * The URI goes into the fragment's arguments rather than a field, so it is still there when
     * the system recreates the fragment.
     */
    public static CropImageFragment newInstance(Uri imageUri) {
        CropImageFragment fragment = new CropImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_image, container, false);
        cropImageView = (CropImageView) view.findViewById(R.id.crop_image_view);
        // cropImageView must be assigned before this call, because loadImage writes the bitmap and
        // quad straight into it.
        loadImage((Uri) getArguments().getParcelable(ARG_IMAGE_URI));
        view.findViewById(R.id.button_crop_done).setOnClickListener(v -> finishCrop(true));
        view.findViewById(R.id.button_crop_skip).setOnClickListener(v -> finishCrop(false));
        return view;
    }

    private void finishCrop(boolean needCrop) {
        Activity activity = getActivity();
        // A host that does not implement the listener gets nothing, and both buttons then do
        // nothing.
        if (activity instanceof OnCropListener) {
            ((OnCropListener) activity).onCropFinished(needCrop, needCrop ? cropImageView.getCropEdges() : null);
        }
    }

    private void loadImage(Uri imageUri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass only fills in the size and allocates no pixels; a stream that cannot
            // be read leaves the size non-positive, which the next check catches.
            decode(imageUri, bounds);
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            if (width <= 0 || height <= 0) {
                Logger.error(TAG, "Cannot read image " + imageUri);
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. A 4000x3000 image gives 4000/1
            // and 4000/2 = 2000, both over 1280, then 4000/4 = 1000, so it is decoded at about
            // 1000x750.
            while (Math.max(width, height) / options.inSampleSize > MAX_PREVIEW_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(imageUri, options);
            if (bitmap == null) {
                Logger.error(TAG, "Cannot decode image " + imageUri);
                return;
            }
            cropImageView.setImageBitmap(bitmap);
            // The ratio comes from the decoded bitmap's real size, not from inSampleSize. For 4000
            // wide decoded to 1000 it is 0.25 on each axis.
            cropImageView.setScaleFactor(new ImageScaling.ScaleFactor(
                    (float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height));
            // Insets are 5 % of the full size, so a 4000x3000 image starts with the quad from
            // (200, 150) to (3800, 2850).
            float dx = width * INITIAL_INSET;
            float dy = height * INITIAL_INSET;
            cropImageView.setCropEdgesInfo(new DetectedEdges(Quad.fromRect(dx, dy, width - dx, height - dy)),
                    Quad.fromRect(0, 0, width, height));
        } catch (IOException e) {
            Logger.error(TAG, "Cannot open image " + imageUri, e);
        }
    }

    /**
     * The stream is closed in finally, so it is released even when decoding throws.
     */
    private Bitmap decode(Uri imageUri, BitmapFactory.Options options) throws IOException {
        InputStream stream = getActivity().getContentResolver().openInputStream(imageUri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }
}
