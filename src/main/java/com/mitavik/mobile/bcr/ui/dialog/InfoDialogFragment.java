/*
 * Shows a one-button informational alert whose title and message come from string resource ids
 * stored in the fragment arguments. newInstance packs the two ids, and onCreateDialog reads them
 * back, renders the message as HTML and builds the dialog. The hosting activity must implement
 * OnCancelDialogListener. onAttach stores it and onDetach clears it. Both the OK button and a
 * cancel report through its single onCancelDialog method.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelDialogListener;

public class InfoDialogFragment extends DialogFragment {

	/**
	 * Host activity set in onAttach and null after onDetach, so every callback checks it first.
	 */
	private OnCancelDialogListener _listener;

	public static InfoDialogFragment newInstance(int titleResourceId, int messageResourceId) {
		InfoDialogFragment fragment = new InfoDialogFragment();
		Bundle args = new Bundle();
		args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", titleResourceId);
		args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE", messageResourceId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE");
		int messageResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE");

		// Wraps the activity context so the dialog uses the Holo light dialog theme instead of the
		// activity's own.
		Context theme = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		AlertDialog.Builder builder = new AlertDialog.Builder(theme)
				.setMessage(Html.fromHtml(getString(messageResourceId)))
				.setIcon(R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_listener != null) {
							_listener.onCancelDialog(InfoDialogFragment.this);
						}
					}
				});
		// A title id of 0 means no title is set; getInt also yields 0 when the key is absent.
		if (titleResourceId != 0) {
			builder.setTitle(titleResourceId);
		}
		AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (_listener != null) {
			_listener.onCancelDialog(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_listener = (OnCancelDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		_listener = null;
	}
}
