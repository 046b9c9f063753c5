/*
 * Passes a click on to the GdprDialogFragment's presenter as a cancel.
 */
package unnamed;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    private final GdprDialogFragment fragment;

    public CancelClickListener(GdprDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The presenter is fetched at click time, not in the constructor.
        fragment.getPresenter().onCancelClicked();
    }
}
