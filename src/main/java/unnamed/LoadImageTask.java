package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

/**
 * Enhances the recognised image, stores it in place of the original and opens the result with it.
 */
public class LoadImageTask extends AsyncTask<Void, Void, Pair<Uri, Bitmap>> {
    private final RecognitionActivity activity;
    private final Bundle result;

    public LoadImageTask(RecognitionActivity activity, Bundle result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    protected Pair<Uri, Bitmap> doInBackground(Void... params) {
        Bitmap image = RecognitionActivity.getPreviewBitmap(activity);
        if (image == null || image.isRecycled()) {
            image = SessionHelper.loadBitmap(activity, RecognitionActivity.getImageUri(activity));
        }
        if (image == null) {
            return null;
        }
        Bitmap enhanced = RecognitionActivity.saveAndReload(activity, ImageEnhancer.enhance(image));
        return Pair.create(RecognitionActivity.getImageUri(activity), enhanced);
    }

    @Override
    protected void onPostExecute(Pair<Uri, Bitmap> enhanced) {
        // Without an enhanced image the result opens with the image it was recognised from.
        if (enhanced != null) {
            RecognitionActivity.setPreviewBitmap(activity, enhanced.second);
            result.putParcelable("image_uri", enhanced.first);
        }
        RecognitionActivity.openResult(activity, result);
    }
}
