package unnamed;

public final class RefreshConsumer<T> implements RxConsumer<RxDisposable> {
    public final RefreshPresenter owner;

    /**
     * The disposable is ignored; each call triggers a refresh on the owner.
     */
    @Override
    public final void accept(RxDisposable disposable) {
        RefreshPresenter.refresh(this.owner);
    }

    public RefreshConsumer(RefreshPresenter owner) {
        this.owner = owner;
    }
}
