package unnamed;

import android.content.DialogInterface;

/** Hands the dialog's show event to its fragment. */
public final class ShowCallback {
    private final GdprDialogFragment fragment;

    public ShowCallback(GdprDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void invoke(DialogInterface dialogInterface) {
        GdprDialogFragment.onShowListener(fragment, dialogInterface);
    }
}
