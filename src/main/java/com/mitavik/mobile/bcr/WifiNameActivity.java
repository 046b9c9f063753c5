/*
 * Lets the user choose the name stored under the key_wifi_name preference. A select dialog lists
 * the names given to launch, then the name from AccountUtils.getDefaultWifiName, then a manual
 * entry; choosing a listed name stores it and finishes. The manual entry opens an edit dialog
 * prefilled with the stored value, whose OK stores the typed text and finishes, and cancelling
 * either dialog finishes without storing. Callbacks are routed by dialog tag, and any other tag
 * throws IllegalStateException.
 */
package com.mitavik.mobile.bcr;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;


import com.mitavik.mobile.bcr.accounts.AccountUtils;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

public class WifiNameActivity extends BCRCheckInitializedActivity implements SelectDialogFragment.SelectDialogFragmentListener, OnEditDialogListener {
	private static final String KEY_NAMES = "KEY_NAMES";
	private static final String TAG = "WifiNameActivity";

	/**
	 * The names travel as a String[] extra, which onCreate reads back with getSerializableExtra.
	 */
	public static void launch(Context context, String[] names) {
		Intent intent = new Intent(context, WifiNameActivity.class);
		intent.putExtra(KEY_NAMES, names);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		if (!isInitialized()) {
			return;
		}
		// The select dialog is shown only on a fresh start; after recreation the fragment manager
		// restores it. For names {"A", "B"} the list holds A, B, the default name and the manual
		// row, four entries in that order.
		if (savedInstanceState == null) {
			String[] names = (String[]) getIntent().getSerializableExtra(
					KEY_NAMES);
			ArrayList<NameOption> items = new ArrayList<NameOption>();
			for (String name : names) {
				items.add(new NameOption(name, false));
			}
			items.add(new NameOption(AccountUtils.getDefaultWifiName(this),
					false));
			items.add(new NameOption(getString(R.string.add_manualy), true));
			SelectDialogFragment.newInstance(this, R.string.label_text_sender_name,
					items.toArray(new NameOption[items.size()])).show(
					getFragmentManager(), "DIALOG_SELECT_NAME");
		}
	}

	@Override
	public void onDialogItemSelected(DialogFragment dialog, int which, Object tag) {
		String dialogTag = dialog.getTag();
		if (dialogTag.equals("DIALOG_SELECT_NAME")) {
			// The tag is cast to the NameOption of the chosen row; manual is true only for the
			// last entry.
			final NameOption item = (NameOption) tag;
			String prefKey = getString(R.string.key_wifi_name);
			if (item.manual) {
				// The edit dialog starts from the currently stored value, so OK with no change
				// writes the same value back.
				String userName = PreferenceUtils.getStringValue(this, prefKey);
				EditTextDialogFragment.newInstance(R.string.label_text_sender_name,
						userName).show(getFragmentManager(),
						"DIALOG_EDIT_NAME");
			} else {
				PreferenceUtils.setValue(this, prefKey, item.name);
				finish();
			}
		} else {
			throw new IllegalStateException("Unknown tag: " + dialogTag);
		}
	}

	@Override
	public void onSingleChoiceDialogCancel(DialogFragment dialog) {
		String dialogTag = dialog.getTag();
		if (dialogTag.equals("DIALOG_SELECT_NAME")) {
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + dialogTag);
		}
	}

	@Override
	public void onOkDialog(DialogFragment dialog, String userName) {
		String dialogTag = dialog.getTag();
		if (dialogTag.equals("DIALOG_EDIT_NAME")) {
			String prefKey = getString(R.string.key_wifi_name);
			PreferenceUtils.setValue(this, prefKey, userName);
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + dialogTag);
		}
	}

	@Override
	public void onCancelDialog(DialogFragment dialog) {
		String dialogTag = dialog.getTag();
		if (dialogTag.equals("DIALOG_EDIT_NAME")) {
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + dialogTag);
		}
	}

	/**
	 * List entry whose label ignores the context and returns name. manual marks the entry
	 * that asks for typed input.
	 */
	public static final class NameOption implements Serializable, LabeledItem {
		private static final long serialVersionUID = 3283767907791019305L;

		public final String name;
		public final boolean manual;

		public NameOption(String name, boolean manual) {
			this.name = name;
			this.manual = manual;
		}

		@Override
		public String getLabel(Context context) {
			return name;
		}
	}
}
