package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The migration screen (MigrationActivity) as its presenter drives it. Its dialogs keep
 * themselves across recreation, so each command runs once.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface MigrationView extends MvpView {
    void showUnknownError(Throwable throwable);

    void showResolvableError(MigrationResolvableException exception);

    void showRescanDialog();

    void onMigrationFinished(MigrationOutcome.Events events);
}
