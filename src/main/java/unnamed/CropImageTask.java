package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

/**
 * Cuts the card out of the loaded image along the crop edges, stores the cut as the image to
 * recognise and starts the recognition. Without edges the whole image is recognised.
 */
public class CropImageTask extends AsyncTask<Void, Void, Bitmap> {
    private final RecognitionActivity activity;
    private final Uri imageUri;

    public CropImageTask(RecognitionActivity activity, Uri imageUri) {
        this.activity = activity;
        this.imageUri = imageUri;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap image = RecognitionActivity.getPreviewBitmap(activity);
        if (image == null || image.isRecycled()) {
            image = SessionHelper.loadBitmap(activity, imageUri);
        }
        CropEdges cropEdges = RecognitionActivity.getCropEdges(activity);
        if (image == null || cropEdges == null) {
            return image;
        }
        return RecognitionActivity.saveAndReload(activity, ImageCropper.crop(image, cropEdges));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.dispatchImageLoaded(bitmap);
        if (bitmap != null) {
            RecognitionActivity.setPreviewBitmap(activity, bitmap);
            RecognitionActivity.recognize(activity, RecognitionActivity.getImageUri(activity));
        }
    }
}
