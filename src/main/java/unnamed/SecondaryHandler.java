package unnamed;

import android.app.DialogFragment;

/**
 * Told when a {@link PermissionDialogFactory} dialog goes away, whichever way it was closed.
 */
public interface SecondaryHandler
{
    void onDialogDismissed(DialogFragment dialog);
}
