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
        // onConfirm.
        if (PermissionDialogFactory.getListener(this.dialog) != null) {
            PermissionDialogFactory.getListener(this.dialog).onConfirm(this.dialog);
        }

    }
}
