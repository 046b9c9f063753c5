/*
 * On each click, takes the host's router and reports a toolbar click to it; the clicked view is
 * not used.
 */
package unnamed;

import android.view.View;

public final class ToolbarClickListener implements View.OnClickListener {
	public final ToolbarHost host;

	public ToolbarClickListener(ToolbarHost host) {
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		this.host.getRouter().onToolbarClicked();
	}
}
