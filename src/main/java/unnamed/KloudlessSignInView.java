/*
 * Defines the sign-in screen's commands as Moxy replays them. Visibility and the page URL keep
 * only the last call of each method for a re-attached view. The errors and finishing run once and
 * are not replayed.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The sign-in screen: the provider's page in a WebView, a progress view, and the errors.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface KloudlessSignInView extends MvpView {
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showNoInternetError();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showSignInError();

    void setWebViewVisible(boolean visible);

    void setProgressVisible(boolean visible);

    void loadSignInPage(String url);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void finishWithResult(int resultCode);
}
