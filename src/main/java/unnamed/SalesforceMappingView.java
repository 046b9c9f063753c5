package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import java.util.List;

/**
 * The Salesforce mapping screen: the sign-in offer while no CRM account is signed in, else the
 * lead fields, each with the card field that goes to it.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface SalesforceMappingView extends MvpView {
    void setLoading(boolean loading);

    void setContentVisible(boolean visible);

    void showFields(List<ViewState> fields);

    void hideLoadingIndicator();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showLoadingError();
}
