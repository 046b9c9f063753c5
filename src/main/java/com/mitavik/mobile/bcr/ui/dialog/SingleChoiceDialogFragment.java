/*
 * Variant of SelectDialogFragment that shows radio-button rows with one row marked, using a
 * position stored alongside the title and items. It shares the parent's listener and its attach,
 * detach and cancel handling, and overrides only construction and onCreateDialog.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;
import com.mitavik.mobile.bcr.ui.DialogUtils;
import com.mitavik.mobile.bcr.utils.ArrayUtils;

import java.util.Arrays;

public class SingleChoiceDialogFragment extends SelectDialogFragment {

	public static SingleChoiceDialogFragment newInstance(Context context, int titleResourceId,
			LabeledItem[] items, int checkedPosition) {
		SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();

		Bundle args = new Bundle();
		args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", titleResourceId);
		args.putSerializable("com.mitavik.mobile.bcr.KEY_DIALOG_ITEMS", items);
		// The mark is read from here each time onCreateDialog runs, so a rebuilt dialog reflects
		// this value, not a later tap.
		args.putInt("com.mitavik.mobile.bcr.KEY_CHECKED_POSITION", checkedPosition);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleResourceId = getArguments().getInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE");
		Object[] objectItems = (Object[]) getArguments()
				.getSerializable("com.mitavik.mobile.bcr.KEY_DIALOG_ITEMS");
		final int checkedPosition = getArguments().getInt("com.mitavik.mobile.bcr.KEY_CHECKED_POSITION");
		LabeledItem[] items = ArrayUtils.copyOf(objectItems, objectItems.length, LabeledItem[].class);

		// Uses the single-choice row layout and passes checkedPosition so that row starts marked.
		final DialogUtils.LabeledItemAdapter<LabeledItem> adapter = new DialogUtils.LabeledItemAdapter<LabeledItem>(
				getActivity().getLayoutInflater(), android.R.layout.select_dialog_singlechoice,
				Arrays.asList(items), checkedPosition);

		return new AlertDialog.Builder(getActivity()).setTitle(titleResourceId)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_listener != null) {
							// The mark moves to the tapped row before the listener is told, and
							// only when a listener is attached.
							adapter.setChecked(which);
							_listener.onDialogItemSelected(SingleChoiceDialogFragment.this, which,
									adapter.getItem(which));
						}
					}
				}).create();
	}
}
