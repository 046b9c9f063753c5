/*
 * On subscription, turns the progress indicator on through the presenter's view state; the
 * Disposable is not used.
 */
package unnamed;

public final class ShowProgressConsumer<T> implements RxConsumer<RxDisposable> {
    public final ProgressPresenter view;

    @Override
    public final void accept(RxDisposable disposable) {
        this.view.getViewState().setProgressVisible(true);
    }

    public ShowProgressConsumer(ProgressPresenter view) {
        this.view = view;
    }
}
