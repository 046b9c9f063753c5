package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * SalesforceMappingPresenter's navigateToMapping as a function: run once the sign-in is done.
 */
public final class PreSignScreenFunction implements Function0<Unit> {
    public final SalesforceMappingPresenter presenter;

    public PreSignScreenFunction(SalesforceMappingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Unit invoke() {
        SalesforceMappingPresenter.handleBackToMapping(presenter);
        return Unit.INSTANCE;
    }
}
