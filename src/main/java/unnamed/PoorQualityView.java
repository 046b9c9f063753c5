/*
 * Declares the commands the poor-quality presenter sends to its screen through Moxy's view state.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The poor-quality screen (PoorQualityActivity) as its presenter drives it.
 */
public interface PoorQualityView extends MvpView {
    /**
     * Only the latest reason is kept and replayed to a recreated screen.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showViewState(PoorQualityViewState viewState);

    /**
     * Runs once, not on recreation, so a language change never starts two recognitions.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void recognizeAgain();
}
