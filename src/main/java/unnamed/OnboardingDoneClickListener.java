package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity;

/**
 * The onboarding screen's button Done: the onboarding is over, told to its presenter.
 */
public final class OnboardingDoneClickListener implements View.OnClickListener {
    private final OnboardingActivity activity;

    public OnboardingDoneClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onDoneClicked();
    }
}
