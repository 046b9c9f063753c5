/*
 * Supplies the MVP framework with a new ViewStateImpl on each getViewState call.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;

public class ViewStateFactory extends ViewStateProvider {

	@Override
	public BaseViewState<? extends MvpView> getViewState() {
		return new ViewStateImpl();
	}
}
