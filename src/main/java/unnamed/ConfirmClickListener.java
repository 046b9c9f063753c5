package unnamed;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final PermissionDialogFactory dialog;

    public ConfirmClickListener(PermissionDialogFactory dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // With no listener set, the click does nothing; otherwise the dialog passes itself to
        // onDialogPositiveClick.
        if (PermissionDialogFactory.getCallback(this.dialog) != null) {
            PermissionDialogFactory.getCallback(this.dialog).onDialogPositiveClick(this.dialog);
        }

    }
}
