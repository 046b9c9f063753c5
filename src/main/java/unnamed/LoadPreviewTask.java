package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

/**
 * Loads the image to recognise, shows it, then crops it (when a crop is asked for) or starts the
 * recognition.
 */
public class LoadPreviewTask extends AsyncTask<Void, Void, Bitmap> {
    private final RecognitionActivity activity;
    private final Uri imageUri;

    public LoadPreviewTask(RecognitionActivity activity, Uri imageUri) {
        this.activity = activity;
        this.imageUri = imageUri;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return SessionHelper.loadBitmap(activity, imageUri);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed load shows the error dialog (dispatchImageLoaded) and goes no further.
        activity.dispatchImageLoaded(bitmap);
        if (bitmap == null) {
            return;
        }
        if (RecognitionActivity.isCropNeeded(activity)) {
            RecognitionActivity.startCrop(activity);
        } else {
            RecognitionActivity.recognize(activity, RecognitionActivity.getImageUri(activity));
        }
    }
}
