/*
 * Builds a two-button alert as a DialogFragment whose title, message and button texts travel in
 * its arguments bundle, so a fragment Android recreates from that bundle shows the same content.
 * Every static factory ends in newInstanceWithButtons, and the shorter ones fill in OK and Cancel.
 * onAttach picks up the host activity's PrimaryHandler and SecondaryHandler and onDetach clears
 * them. onCreateDialog reads the bundle back, and onDismiss reports to the SecondaryHandler while
 * one is attached.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mitavik.mobile.bcr.R;

/**
 * A confirm dialog (a title, a message, a positive and a negative button). The positive button is
 * reported to a host that is a {@link PrimaryHandler}, the dismissal to one that is a
 * {@link SecondaryHandler}; the negative button only closes it.
 */
public class PermissionDialogFactory extends DialogFragment
{
    /**
     * Bundle keys: title and button texts are kept as string resource ids, the message as text
     * already resolved.
     */
    private static final String KEY_TITLE = "com.mitavik.mobile.bcr.KEY_DIALOG_TITLE";
    private static final String KEY_MESSAGE = "com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE";
    private static final String KEY_POSITIVE = "com.mitavik.mobile.bcr.KEY_DIALOG_POSITIVE_BUTTON_TEXT";
    private static final String KEY_NEGATIVE = "com.mitavik.mobile.bcr.KEY_DIALOG_NEGATIVE_BUTTON_TEXT";

    /**
     * Set only in onAttach and cleared in onDetach, so they stay null when the host implements
     * neither interface and while the dialog is detached.
     */
    private PrimaryHandler callback;
    private SecondaryHandler dismissHandler;

    /**
     * Content goes into arguments rather than fields because Android rebuilds a fragment through
     * its no-argument constructor and restores only its arguments.
     */
    public static PermissionDialogFactory newInstanceWithButtons(Context context, int titleResourceId, String message,
            int positiveButtonTextResourceId, int negativeButtonTextResourceId)
    {
        PermissionDialogFactory fragment = new PermissionDialogFactory();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_TITLE, titleResourceId);
        arguments.putString(KEY_MESSAGE, message);
        arguments.putInt(KEY_POSITIVE, positiveButtonTextResourceId);
        arguments.putInt(KEY_NEGATIVE, negativeButtonTextResourceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static PermissionDialogFactory newInstance(Context context, int titleResourceId, String message)
    {
        // Fills in the default button texts, OK and Cancel.
        return newInstanceWithButtons(context, titleResourceId, message, R.string.button_ok, R.string.button_cancel);
    }

    public static PermissionDialogFactory newInstance(Context context, int titleResourceId, int messageResourceId)
    {
        // Resolves the message resource to text at once, so the bundle holds the string and the
        // dialog is built from the three-argument string overload.
        return newInstance(context, titleResourceId, context.getString(messageResourceId));
    }

    /**
     * Same result as newInstanceWithButtons; the createDialog and createPermissionDeniedDialog
     * variants below are identical too.
     */
    public static PermissionDialogFactory create(Context context, int titleResourceId, String message,
            int positiveButtonTextResourceId, int negativeButtonTextResourceId)
    {
        return newInstanceWithButtons(context, titleResourceId, message, positiveButtonTextResourceId,
                negativeButtonTextResourceId);
    }

    public static PermissionDialogFactory createDialog(Context context, int titleResourceId, String message,
            int positiveButtonTextResourceId, int negativeButtonTextResourceId)
    {
        return newInstanceWithButtons(context, titleResourceId, message, positiveButtonTextResourceId,
                negativeButtonTextResourceId);
    }

    public static PermissionDialogFactory createPermissionDeniedDialog(Context context, int titleResourceId,
            String message, int positiveButtonTextResourceId, int negativeButtonTextResourceId)
    {
        return newInstanceWithButtons(context, titleResourceId, message, positiveButtonTextResourceId,
                negativeButtonTextResourceId);
    }

    /**
     * Same result as newInstance with a message resource; the createConfirmDialog overloads and
     * createConfirmDialogWithMessage delegate the same way.
     */
    public static PermissionDialogFactory create(Context context, int titleResourceId, int messageResourceId)
    {
        return newInstance(context, titleResourceId, messageResourceId);
    }

    public static PermissionDialogFactory createConfirmDialog(Context context, int titleResourceId, int messageResourceId)
    {
        return newInstance(context, titleResourceId, messageResourceId);
    }

    public static PermissionDialogFactory createConfirmDialog(Context context, int titleResourceId, String message)
    {
        return newInstance(context, titleResourceId, message);
    }

    public static PermissionDialogFactory createConfirmDialogWithMessage(Context context, int titleResourceId, String message)
    {
        return newInstance(context, titleResourceId, message);
    }

    /**
     * Returns null when the host is not a PrimaryHandler or the dialog is not attached.
     */
    public static PrimaryHandler getCallback(PermissionDialogFactory dialog)
    {
        return dialog.callback;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The instanceof test leaves null for other hosts instead of throwing a
        // ClassCastException.
        callback = activity instanceof PrimaryHandler ? (PrimaryHandler) activity : null;
        dismissHandler = activity instanceof SecondaryHandler ? (SecondaryHandler) activity : null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping both references keeps the fragment from holding an activity it is no longer
        // attached to.
        callback = null;
        dismissHandler = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        // Runs whenever the dialog is created, including after a recreation, so the text always
        // comes from the arguments.
        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(arguments.getInt(KEY_TITLE))
                .setMessage(arguments.getString(KEY_MESSAGE))
                .setPositiveButton(arguments.getInt(KEY_POSITIVE), new ConfirmClickListener2(this))
                .setNegativeButton(arguments.getInt(KEY_NEGATIVE), null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Dismissal covers every way the dialog closes (either button, back, a touch outside), so
        // the handler is told after a positive click as well.
        super.onDismiss(dialog);
        if (dismissHandler != null)
        {
            dismissHandler.onDialogDismissed(this);
        }
    }
}
