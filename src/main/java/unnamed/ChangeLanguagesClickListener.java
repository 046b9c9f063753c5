package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity;

/**
 * The poor-quality screen's The change-languages button opens the recognition language screen.
 */
public final class ChangeLanguagesClickListener implements View.OnClickListener {
    private final PoorQualityActivity activity;

    public ChangeLanguagesClickListener(PoorQualityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onChangeLanguagesClicked();
    }
}
