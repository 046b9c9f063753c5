/*
 * Dialog with one text field, prefilled from the arguments, that returns the edited text to the
 * host activity. onCreateDialog inflates the layout whose id is stored in the arguments, sets the
 * text with the cursor at its end, and builds an AlertDialog. The OK handler is installed only
 * once the dialog is shown, so OK calls doPositiveClick without the dialog closing by itself. The
 * Cancel button and cancellation both report onCancelDialog to the listener taken from the
 * activity on attach.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;

/**
 * Dialog with a single text field; the entered text is reported to the attached activity.
 */
public class EditTextDialogFragment extends DialogFragment {

  /**
   * Protected together with the views so subclasses can use them, for example in an overridden
   * doPositiveClick.
   */
  protected OnEditDialogListener _listener;

  protected View _view;
  protected EditText _editText;


  public static EditTextDialogFragment newInstance(final int titleResource, final String value) {
    final EditTextDialogFragment fragment = new EditTextDialogFragment();
    final Bundle args = new Bundle();
    args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", titleResource);
    args.putString("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VALUE", value);
    // The layout id travels in the arguments; that layout must contain an EditText with id
    // edit_text.
    args.putInt("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VIEW_ID", R.layout.fragment_edit_dialog);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    _listener = (OnEditDialogListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    _listener = null;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final int titleResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE");
    final String value = getArguments().getString("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VALUE");
    final int viewResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VIEW_ID");
    _view = getActivity().getLayoutInflater().inflate(viewResourceId, null);
    _editText = (EditText) _view.findViewById(R.id.edit_text);
    _editText.setText(value);
    // Places the cursor after the text; e.g. "abc" puts it at 3, and a null value at 0.
    _editText.setSelection(value != null ? value.length() : 0);

    AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setTitle(titleResourceId)
        .setView(_view)
        .setPositiveButton(R.string.button_ok, null) // Click events will be set up later, in onShow() handler
        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialogInterface, final int which) {
            if (_listener != null) {
              _listener.onCancelDialog(EditTextDialogFragment.this);
            }
          }
        })
        .create();

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(final DialogInterface d) {
        // Replacing the button's own click handler bypasses the builder's automatic dismiss, so
        // after OK the dialog stays open unless something dismisses it.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            doPositiveClick();
          }
        });
      }
    });

    // Outside touches do not cancel the dialog; the back key still can, which reaches onCancel.
    dialog.setCanceledOnTouchOutside(false);

    _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
          // Requests the soft keyboard each time the field gains focus.
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      }
    });

    return dialog;
  }

  /**
   * Reads the field's text at click time; subclasses can override this to change what OK does.
   */
  protected void doPositiveClick() {
    if (_listener != null) {
      _listener.onOkDialog(this, _editText.getText().toString());
    }
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    if (_listener != null) {
      _listener.onCancelDialog(this);
    }
  }
}
