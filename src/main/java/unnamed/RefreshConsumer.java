/*
 * Subscription hook: when it receives the Disposable, it triggers the owner presenter's static
 * refresh; the Disposable itself is not used.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class RefreshConsumer<T> implements Consumer<Disposable> {
    public final SalesforceMappingPresenter owner;

    @Override
    public final void accept(Disposable disposable) {
        SalesforceMappingPresenter.refresh(this.owner);
    }

    public RefreshConsumer(SalesforceMappingPresenter owner) {
        this.owner = owner;
    }
}
