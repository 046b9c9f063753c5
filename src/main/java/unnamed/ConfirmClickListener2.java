/*
 * Sends a dialog's click to the callback that the owning PermissionDialogFactory holds, and passes
 * that factory along.
 */
package unnamed;

import android.content.DialogInterface;

public class ConfirmClickListener2 implements DialogInterface.OnClickListener {

    public final PermissionDialogFactory owner;

    public ConfirmClickListener2(PermissionDialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no callback set, the click is dropped.
        if (PermissionDialogFactory.getCallback(owner) != null) {
            PermissionDialogFactory.getCallback(owner).onDialogPositiveClick(owner);
        }
    }
}
