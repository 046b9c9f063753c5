/*
 * Reads the activity's back image URI and rotation on a background thread, then on the UI thread
 * stores the bitmap in the activity and shows it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads the card's back image again, turned by the editor's back rotation, and shows it.
 */
public class RotateBackImageTask extends AsyncTask<Void, Void, Bitmap> {
    private final EditContactActivity activity;

    public RotateBackImageTask(EditContactActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return activity.mBackImageUri == null ? null
                : SessionHelper.loadBitmap(activity, activity.mBackImageUri, activity.mBackRotation);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result, including when no back image URI is set, leaves the current back bitmap
        // and view untouched.
        if (bitmap != null) {
            activity.mBackBitmap = bitmap;
            activity.mBackImageView.setImageBitmap(bitmap);
        }
    }
}
