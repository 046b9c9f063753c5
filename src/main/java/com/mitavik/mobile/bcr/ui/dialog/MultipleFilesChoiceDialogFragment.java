/*
 * Lets the user tick several files from a list and import them, reporting the choice to the
 * hosting activity. newInstance stores the file list in the arguments. onCreateDialog wraps that
 * list in FilesAdapter, which drops files under the e-mail files path and sorts the rest newest
 * first, and shows it in a multiple-choice ListView. The checked positions are saved in
 * onSaveInstanceState and checked again when the dialog is rebuilt. The activity must implement
 * MultipleFilesChoiceDialogFragmentListener, which receives either the selected files or a cancel
 * keyed by the fragment tag.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.ListViewHelper;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class MultipleFilesChoiceDialogFragment extends DialogFragment {

	/**
	 * Kept as a field because the button handlers and onSaveInstanceState read its checked
	 * positions after onCreateDialog returns.
	 */
	private ListView _listView;

	public interface MultipleFilesChoiceDialogFragmentListener {

		public void onMultipleFilesChoiceDialogCancel(String fragmentTag);

		/**
		 * positions index the adapter's filtered, sorted list, and selectedFiles holds the files
		 * at those positions in the same order.
		 */
		public void onFilesSelected(DialogFragment dialog, int[] positions, ArrayList<File> selectedFiles);
	}

	private MultipleFilesChoiceDialogFragmentListener _listener;

	public static MultipleFilesChoiceDialogFragment newInstance(Context context,
			ArrayList<File> items) {
		MultipleFilesChoiceDialogFragment fragment = new MultipleFilesChoiceDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.mitavik.mobile.bcr.KEY_DIALOG_ITEMS", items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_listener = (MultipleFilesChoiceDialogFragmentListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		_listener = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ArrayList<File> files = (ArrayList<File>) getArguments().getSerializable(
				"com.mitavik.mobile.bcr.KEY_DIALOG_ITEMS");

		// The adapter filters and sorts the list it is given, so list positions refer to the
		// reduced, newest-first order rather than the order passed to newInstance.
		final FilesAdapter adapter = new FilesAdapter(getActivity(), files);
		_listView = new ListView(getActivity());
		_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		_listView.setAdapter(adapter);

		// On re-creation the positions written by onSaveInstanceState are checked again, so a
		// rebuilt dialog keeps the user's ticks.
		if (savedInstanceState != null) {
			int[] positions = savedInstanceState.getIntArray("com.mitavik.mobile.bcr.KEY_DIALOG_POSITIONS");
			ListViewHelper.checkItems(_listView, positions);
		}

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_select_files)
				.setView(_listView)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (_listener != null) {
							_listener.onMultipleFilesChoiceDialogCancel(getTag());
						}
					}
				}).setPositiveButton(R.string.button_import, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int[] positions = ListViewHelper.getCheckedPositions(_listView);
						ArrayList<File> selectedFiles = adapter.getFileItems(positions);
						if (_listener != null) {
							_listener.onFilesSelected(MultipleFilesChoiceDialogFragment.this,
									positions, selectedFiles);
						}
					}
				}).create();
		// Sets the Import button's starting state once the buttons exist, which also covers
		// selections restored from saved state: the button is enabled only when at least one row
		// is checked.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dlg) {
				((AlertDialog) dlg).getButton(Dialog.BUTTON_POSITIVE).setEnabled(
						ListViewHelper.getCheckedCount(_listView) != 0);
			}
		});

		// In multiple-choice mode each tap toggles a row, so the checked count is recomputed after
		// every tap to keep Import disabled while nothing is checked.
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(
						ListViewHelper.getCheckedCount(_listView) != 0);
			}
		});
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (_listener != null) {
			_listener.onMultipleFilesChoiceDialogCancel(getTag());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int[] positions = ListViewHelper.getCheckedPositions(_listView);
		outState.putIntArray("com.mitavik.mobile.bcr.KEY_DIALOG_POSITIONS", positions);
	}

	/**
	 * Supplies the file rows; it removes and reorders entries in the list it receives rather than
	 * in a copy.
	 */
	public static class FilesAdapter extends BaseAdapter {

		private final ArrayList<File> _items;

		private final Context _context;

		public FilesAdapter(Context context, ArrayList<File> items) {
			super();
			_context = context;
			_items = items;
			filterItems();
			Collections.sort(_items, new FileComparator());
		}

		private void filterItems() {
			Iterator<File> iterator = _items.iterator();
			while (iterator.hasNext()) {
				File file = iterator.next();
				if (isBcrEmailFile(file)) {
					iterator.remove();
				}
			}
		}

		/**
		 * A file is hidden when its absolute path begins with the path returned by
		 * PathUtils.getEmailFilesPath.
		 */
		private boolean isBcrEmailFile(File file) {
			String filePath = file.getAbsolutePath();
			String emailFilePath = PathUtils.getEmailFilesPath();
			return filePath.startsWith(emailFilePath);
		}

		@Override
		public int getCount() {
			return _items.size();
		}

		@Override
		public Object getItem(int position) {
			return _items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in; otherwise it inflates file_list_item
			// without attaching it to the parent.
			View viewRoot = convertView != null ? convertView : LayoutInflater.from(_context)
					.inflate(R.layout.file_list_item, null, false);
			File item = (File) getItem(position);
			TextView fileName = (TextView) viewRoot.findViewById(R.id.fileNameTextView);
			fileName.setText(item.getName());
			TextView fileDate = (TextView) viewRoot.findViewById(R.id.fileDateTextView);
			// The row's date is the file's last-modified time, formatted by
			// DateUtils.convertToDatabaseString.
			String date = DateUtils.convertToDatabaseString(new Date(item.lastModified()));
			fileDate.setText(date);
			return viewRoot;
		}

		/**
		 * Maps checked positions to files in the order given; an empty array yields an empty list.
		 */
		public ArrayList<File> getFileItems(int[] positions) {
			ArrayList<File> files = new ArrayList<File>();
			for (int position : positions) {
				File item = (File) getItem(position);
				files.add(item);
			}

			return files;
		}
	}

	/**
	 * Orders files by last-modified time, newest first. With lhs at 2000 and rhs at 1000 it
	 * returns -1 and puts lhs ahead. Equal times return 0, so the stable Collections.sort keeps
	 * their relative order.
	 */
	public static class FileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			long lhsLastModified = lhs.lastModified();
			long rhsLastModified = rhs.lastModified();
			if (lhsLastModified < rhsLastModified) {
				return 1;
			}
			return lhsLastModified > rhsLastModified ? -1 : 0;
		}
	}
}
