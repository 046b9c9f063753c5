package unnamed;

import android.view.View;

public final class AcceptClickListener implements View.OnClickListener {
    private final GdprDialogFragment fragment;

    public AcceptClickListener(GdprDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getPresenter().onAcceptClicked();
    }
}
