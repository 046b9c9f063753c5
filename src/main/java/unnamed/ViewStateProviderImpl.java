package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;

/**
 * Implementation to {@link com.arellomobile.mvp.ViewStateProvider} to generate
 * ViewState instance
 */
public class ViewStateProviderImpl extends ViewStateProvider {

	/**
	 * Builds a new GeneratedViewState on every call; nothing is cached.
	 */
	@Override
	public MvpViewState<? extends MvpView> getViewState() {
		return new GeneratedViewState();
	}
}
