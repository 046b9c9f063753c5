package unnamed;

import android.app.DialogFragment;

import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;

/**
 * The choice dialogs (ui.dialog.SelectDialogFragment, SingleChoiceDialogFragment): a chosen item
 * arrives in onDialogItemSelected; cancelling a choice changes nothing unless a screen overrides
 * it.
 */
public interface SecondaryHandler extends SelectDialogFragment.SelectDialogFragmentListener
{
    @Override
    default void onDialogItemSelected(DialogFragment dialog, int which, Object item)
    {
    }

    @Override
    default void onSingleChoiceDialogCancel(DialogFragment dialog)
    {
    }
}
