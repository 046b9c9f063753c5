package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The new user's consent screen (GdprNewUserActivity) as its presenter drives it.
 */
public interface GdprNewUserView extends MvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setAgreeButtonEnabled(boolean enabled);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void finishActivity();
}
