package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The GDPR consent dialog as its presenter drives it.
 */
public interface GdprDialogView extends MvpView {
    /** Shows the analytics text (dialog type 1). */
    void bindContent();

    /** Shows the ads text (dialog type 2). */
    void bindTexts();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onAccept();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onDecline();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void dismissDialog();
}
