/*
 * Confirmation dialog that keeps its title, message and button labels in its arguments and reports
 * to the host activity. The newInstance overloads fill in defaults, a message from a resource and
 * then OK and Cancel labels, and all end in the five-argument one. That overload stores the title
 * and labels as resource ids and the message as a string. onCreateDialog rebuilds the dialog from
 * those values. The attached activity, cast to OnConfirmDialogListener, gets onOkDialog for the
 * positive button and onCancelDialog for both the negative button and cancellation.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;

/**
 * Confirmation dialog that reports OK and cancel to the attached activity's
 * {@link OnConfirmDialogListener}.
 */
public class ConfirmDialogFragment extends DialogFragment {

  /**
   * Set from the host in onAttach and cleared in onDetach, so callbacks stop once the fragment is
   * detached.
   */
  private OnConfirmDialogListener _listener;


  public static ConfirmDialogFragment newInstance(final Context context, final int titleResourceId,
                                                  final int messageResourceId) {
    // Resolves the message here, so the stored argument is already text.
    return newInstance(context, titleResourceId, context.getString(messageResourceId));
  }

  public static ConfirmDialogFragment newInstance(final Context context, final int titleResourceId,
                                                  final String message) {
    return newInstance(context, titleResourceId, message, R.string.button_ok, R.string.button_cancel);
  }

  public static ConfirmDialogFragment newInstance(final Context context,
                                                  final int titleResourceId,
                                                  final String message,
                                                  final int positiveButtonTextResourceId,
                                                  final int negativeButtonTextResourceId) {
    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    final Bundle arguments = new Bundle();
    // Title and label ids are stored unresolved and turned into text only when the dialog is
    // built.
    arguments.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", titleResourceId);
    arguments.putString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE", message);

    arguments.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_POSITIVE_BUTTON_TEXT",
        positiveButtonTextResourceId);

    arguments.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_NEGATIVE_BUTTON_TEXT",
        negativeButtonTextResourceId);

    fragment.setArguments(arguments);
    return fragment;
  }



  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    if (_listener != null) {
      // Uses the same callback as the negative button, so the host cannot tell a back press from
      // the Cancel button.
      _listener.onCancelDialog(this);
    }
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final int titleResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE");
    final String message = getArguments().getString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE");

    final int positiveButtonText = getArguments()
        .getInt("com.mitavik.mobile.bcr.KEY_DIALOG_POSITIVE_BUTTON_TEXT");

    final int negativeButtonText = getArguments()
        .getInt("com.mitavik.mobile.bcr.KEY_DIALOG_NEGATIVE_BUTTON_TEXT");

    // THEME_HOLO_LIGHT fixes the dialog's look regardless of the activity's theme.
    return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(titleResourceId)
        .setMessage(message)
        .setIcon(R.drawable.ic_align)
        .setPositiveButton(positiveButtonText,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                if (_listener != null) {
                  _listener.onOkDialog(ConfirmDialogFragment.this);
                }
              }
            })
        .setNegativeButton(negativeButtonText,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                if (_listener != null) {
                  _listener.onCancelDialog(ConfirmDialogFragment.this);
                }
              }
            }).create();
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // The host activity must implement OnConfirmDialogListener, or attaching throws
    // ClassCastException.
    _listener = (OnConfirmDialogListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    _listener = null;
  }
}
