package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The intro screen (IntroActivity): the pages, the next arrow and the accept/skip buttons shown on
 * the last page.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface IntroView extends MvpView {

    void showPages(int count, boolean isFreeTrialStarted);

    void hideIndicator();

    void setButtonsVisible(boolean visible);

    void setNextVisible(boolean isVisible);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void closeScreen();
}
