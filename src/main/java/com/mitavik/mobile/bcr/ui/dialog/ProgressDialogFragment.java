/*
 * Shows a spinner with a text message and tells the hosting activity when the user cancels it. The
 * newInstance overloads store the message text in the arguments, resolving a resource id through
 * the given context first. They also set cancelability, which defaults to true. onCreateDialog
 * rebuilds the spinner from the stored text, and setMessage updates both the arguments and any
 * live dialog. isCreated tracks the span from onActivityCreated to onDismiss.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;

public class ProgressDialogFragment extends DialogFragment {

	private OnCancelProgressDialogListener _listener;
	
	private boolean isCreated = false;

	public static ProgressDialogFragment newInstance(Context context, int messageResourceId) {
		return newInstance(context, messageResourceId, true);
	}

	public static ProgressDialogFragment newInstance(Context context, int messageResourceId, boolean isCancelable) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		// The id is resolved to text here, so the arguments hold the string and onCreateDialog
		// needs no resource lookup.
		args.putString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE", context.getString(messageResourceId));
		fragment.setArguments(args);
		fragment.setCancelable(isCancelable);
		return fragment;
	}
	
	public static ProgressDialogFragment newInstance(String message) {
		return newInstance(message, true);
	}
	
	public static ProgressDialogFragment newInstance(String message, boolean isCancelable) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE", message);
		fragment.setArguments(args);
		fragment.setCancelable(isCancelable);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement
		// OnCancelProgressDialogListener.
		_listener = (OnCancelProgressDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		_listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the saved state non-empty
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isCreated = true;
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		isCreated = false;
	}
	
	/**
	 * Returns whether this dialog fragment has been created and not dismissed since
	 */
	public boolean isCreated() {
		return isCreated;
	}
	
	@Override
	public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
		Logger.d("ProgressDialogFragment", "onCreateDialog");
		String message = getArguments().getString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE");

		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touches outside do not cancel the dialog; whether back cancels it depends on the flag
		// passed to newInstance.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (_listener != null) {
			_listener.onCancelProgressDialog(this);
		}
	}

	public void setMessage(String message) {
		// Writing to the arguments first means a dialog rebuilt later from them shows the latest
		// message rather than the first one.
		getArguments().putString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE", message);
		ProgressDialog dlg = (ProgressDialog) getDialog();
		// getDialog returns null when no dialog exists yet, and then only the arguments change.
		if (dlg != null) {
			dlg.setMessage(message);
		}
	}
}
