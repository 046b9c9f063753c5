package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads the recognised back image and puts it on the card in the editor.
 */
public class ApplyRecognitionTask extends AsyncTask<Void, Void, Bitmap> {
    private final EditContactActivity activity;
    private final RecognitionData.Result result;

    public ApplyRecognitionTask(EditContactActivity activity, RecognitionData.Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return SessionHelper.loadBitmap(activity, result.getImageUri(), result.getRotation());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.applyBackImage(result.getImageUri(), bitmap, result.getRotation());
    }
}
