/*
 * Declares the commands the onboarding presenter sends to its screen; Moxy's view state queues
 * each one by its strategy.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The onboarding screen (OnboardingActivity) as its presenter drives it.
 */
public interface OnboardingView extends MvpView {
    /**
     * Only the latest state is kept, and it is replayed to a recreated screen.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showState(OnboardingViewState state);

    /**
     * Runs once and is never replayed after recreation, as enableAnalytics below is.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showTooFewLanguagesToast();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void enableAnalytics();
}
