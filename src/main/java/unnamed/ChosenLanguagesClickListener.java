package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity;

/**
 * The poor-quality screen's The chosen languages line opens the recognition language screen, as its button does.
 */
public final class ChosenLanguagesClickListener implements View.OnClickListener {
    private final PoorQualityActivity activity;

    public ChosenLanguagesClickListener(PoorQualityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onChangeLanguagesClicked();
    }
}
