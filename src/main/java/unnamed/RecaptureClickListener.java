package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity;

/**
 * The poor-quality screen's recapture: back to the camera (the editor takes the result).
 */
public final class RecaptureClickListener implements View.OnClickListener {
    private final PoorQualityActivity activity;

    public RecaptureClickListener(PoorQualityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onRecaptureClicked();
    }
}
