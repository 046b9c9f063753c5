/*
 * Hands the error of a failed sign-in to SalesforceMappingPresenter's static handler, so the
 * presenter's handling can be passed where RxJava expects an error consumer.
 */
package unnamed;

import io.reactivex.functions.Consumer;

/**
 * SalesforceMappingPresenter's onSignInError as the consumer of a failed sign-in.
 */
public final class SignInStatusFunction<T> implements Consumer<Throwable> {
    public final SalesforceMappingPresenter presenter;

    public SignInStatusFunction(SalesforceMappingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable error) {
        SalesforceMappingPresenter.handleSignInError(presenter, error);
    }
}
