package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The Salesforce settings screen: sends the user to the store when premium is missing, tells them
 * when it stays missing, and closes.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface SalesforceSettingsView extends MvpView {
    void closeScreen();

    void openStore();

    void showNoPremium();
}
