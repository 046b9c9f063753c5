/*
 * Shows a titled list of LabeledItem entries and reports to the hosting activity either which
 * entry the user taps or that the dialog was cancelled. newInstance stores the title id and the
 * items array in the arguments. onCreateDialog reads them back, copies the items into a
 * LabeledItem array and shows them through DialogUtils.LabeledItemAdapter.
 * SingleChoiceDialogFragment reuses the attach, detach and cancel handling and the protected
 * listener.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;
import com.mitavik.mobile.bcr.ui.DialogUtils;
import com.mitavik.mobile.bcr.utils.ArrayUtils;

import java.util.Arrays;

public class SelectDialogFragment extends DialogFragment {

	public interface SelectDialogFragmentListener {

		public void onSingleChoiceDialogCancel(DialogFragment dialog);

		public void onDialogItemSelected(DialogFragment dialog, int position, Object item);
	}

	/**
	 * Protected so the single-choice subclass can notify the same host. It is set in onAttach,
	 * where an activity that does not implement the interface causes a ClassCastException, and
	 * cleared in onDetach.
	 */
	protected SelectDialogFragmentListener _listener;

	public static SelectDialogFragment newInstance(Context context, int titleResourceId,
			LabeledItem[] items) {
		SelectDialogFragment fragment = new SelectDialogFragment();

		Bundle args = new Bundle();
		args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", titleResourceId);
		args.putSerializable("com.mitavik.mobile.bcr.KEY_DIALOG_ITEMS", items);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_listener = (SelectDialogFragmentListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		_listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE");
		// A restored array may come back as Object[], so it is copied into a LabeledItem[]
		Object[] objectItems = (Object[]) getArguments()
				.getSerializable("com.mitavik.mobile.bcr.KEY_DIALOG_ITEMS");
		LabeledItem[] items = ArrayUtils.copyOf(objectItems, objectItems.length, LabeledItem[].class);

		// select_dialog_item gives plain rows; the adapter's item at a position is the object the
		// listener receives.
		final ListAdapter adapter = new DialogUtils.LabeledItemAdapter<LabeledItem>(
				getActivity().getLayoutInflater(), android.R.layout.select_dialog_item,
				Arrays.asList(items));

		return new AlertDialog.Builder(getActivity()).setTitle(titleResourceId)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_listener != null) {
							_listener.onDialogItemSelected(SelectDialogFragment.this, which,
									adapter.getItem(which));
						}
					}
				}).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (_listener != null) {
			_listener.onSingleChoiceDialogCancel(this);
		}
	}
}
