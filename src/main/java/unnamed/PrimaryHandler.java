package unnamed;

import android.app.DialogFragment;

import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;

/**
 * The buttons of a confirm or info dialog (ui.dialog.ConfirmDialogFragment, InfoDialogFragment),
 * in the names the newer screens override. OK is the positive click; cancel, back and the info
 * dialog's button are a negative click followed by a dismissal. A screen overrides only the
 * outcomes it cares about.
 */
public interface PrimaryHandler extends OnConfirmDialogListener
{
    default void onDialogPositiveClick(DialogFragment dialog)
    {
    }

    default void onDialogNegativeClick(DialogFragment dialog)
    {
    }

    default void onDialogDismissed(DialogFragment dialog)
    {
    }

    @Override
    default void onOkDialog(DialogFragment dialog)
    {
        onDialogPositiveClick(dialog);
    }

    @Override
    default void onCancelDialog(DialogFragment dialog)
    {
        onDialogNegativeClick(dialog);
        onDialogDismissed(dialog);
    }
}
