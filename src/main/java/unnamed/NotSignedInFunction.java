package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * SalesforceMappingPresenter's onNotSignedIn as the error function of the sign-in status: the
 * error (no account) is not looked at.
 */
public final class NotSignedInFunction implements Function1<Throwable, Unit> {
    public final SalesforceMappingPresenter presenter;

    public NotSignedInFunction(SalesforceMappingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Unit invoke(Throwable error) {
        SalesforceMappingPresenter.handleNotSignedIn(presenter);
        return Unit.INSTANCE;
    }
}
