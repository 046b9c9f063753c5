package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity;

/**
 * The onboarding screen's button Next: on to the following page, told to its presenter.
 */
public final class OnboardingNextClickListener implements View.OnClickListener {
    private final OnboardingActivity activity;

    public OnboardingNextClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onNextClicked();
    }
}
