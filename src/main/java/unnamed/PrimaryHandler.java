package unnamed;

import android.app.DialogFragment;

/**
 * Told when the positive button of a {@link PermissionDialogFactory} dialog is pressed; the host
 * tells the dialogs apart by their tags.
 */
public interface PrimaryHandler
{
    void onDialogPositiveClick(DialogFragment dialog);
}
