/*
 * When run, calls handle on the presenter's handler, which is looked up at each run rather than at
 * construction.
 */
package unnamed;

public final class RunnableDelegate implements RunAction {
	public final Presenter presenter;

	public RunnableDelegate(Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void run() {
		this.presenter.getHandler().handle();
	}
}
