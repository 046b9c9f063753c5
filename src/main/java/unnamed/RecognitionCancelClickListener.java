package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

/**
 * The recognition screen's cancel button: stops the recognition, drops the session's image and goes
 * back to where the image came from.
 */
public class RecognitionCancelClickListener implements View.OnClickListener {
    private final RecognitionActivity activity;

    public RecognitionCancelClickListener(RecognitionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopRecognition();
        // as cancelling the crop screen does: the next photo comes in the same file
        SessionHelper.clearSession(activity);
        activity.returnToSource();
    }
}
