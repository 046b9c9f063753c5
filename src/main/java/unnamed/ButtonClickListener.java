/*
 * Click listener that turns every click, whichever view it came from, into a scan request on the
 * given ScanScreen's presenter.
 */
package unnamed;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final ScanScreen controller;

    public ButtonClickListener(ScanScreen controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onClick(View it) {
        this.controller.getPresenter().onScanRequested();
    }
}
