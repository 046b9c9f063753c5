package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity;

/**
 * The onboarding screen's button Skip: no analytics, told to its presenter.
 */
public final class OnboardingSkipAnalyticsClickListener implements View.OnClickListener {
    private final OnboardingActivity activity;

    public OnboardingSkipAnalyticsClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onSkipAnalyticsClicked();
    }
}
