package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The export screen: sends the user to the store when premium is missing, and tells them when it
 * stays missing.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface SalesforceExportView extends MvpView {
    void openStore();

    void showNoPremium();
}
