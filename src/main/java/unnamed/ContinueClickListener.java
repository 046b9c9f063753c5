package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity;

/**
 * The poor-quality screen's continue: on to the card editor with what was recognised.
 */
public final class ContinueClickListener implements View.OnClickListener {
    private final PoorQualityActivity activity;

    public ContinueClickListener(PoorQualityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onContinueClicked();
    }
}
