package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

/**
 * The recognition screen's cancel button: stops the recognition and goes back to where the image
 * came from.
 */
public class RecognitionCancelClickListener implements View.OnClickListener {
    private final RecognitionActivity activity;

    public RecognitionCancelClickListener(RecognitionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopRecognition();
        activity.returnToSource();
    }
}
