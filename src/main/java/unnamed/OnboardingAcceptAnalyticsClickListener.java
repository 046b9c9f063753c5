package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity;

/**
 * The onboarding screen's button Accept: analytics on, told to its presenter.
 */
public final class OnboardingAcceptAnalyticsClickListener implements View.OnClickListener {
    private final OnboardingActivity activity;

    public OnboardingAcceptAnalyticsClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onAcceptAnalyticsClicked();
    }
}
