/*
 * Handles a change-password link whose path gives a token and an email, and shows the
 * change-password dialog with them on a fresh start. OK logs out the current account and then
 * opens AuthActivity with the email and the new password set to auto-login, before finishing.
 * Cancel just finishes.
 */
package com.mitavik.mobile.bcr.sync.ui.activity;

import android.app.DialogFragment;
import android.os.Bundle;

import java.util.List;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.sync.ui.dialog.ChangePasswordDialogFragment;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;

public class ChangePasswordActivity extends BCRCheckInitializedActivity implements OnEditDialogListener,
		OnCancelProgressDialogListener {
	/**
	 * Both fields are filled on every creation, including recreation, because parsing runs before
	 * the savedInstanceState check, so onOkDialog still has the email after a restore.
	 */
	private String email;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isInitialized()) {
			return;
		}

		// Only the first two path segments of the link are used.
		List<String> params = getIntent().getData().getPathSegments();
		// For example, path segments [t1, e1, x] give token t1 and email e1, and x is ignored. A
		// single segment leaves the email null, and an empty path leaves both null.
		for (int i = 0; i < params.size(); i++) {
			if (i == 0) {
				token = params.get(0);
			} else if (i == 1) {
				email = params.get(1);
			} else {
				break;
			}
		}
		// The path is parsed on every creation, but only a fresh start shows the dialog, because a
		// recreated activity gets its dialog back from the fragment manager.
		if (savedInstanceState == null) {
			ChangePasswordDialogFragment.showDialog(this, "DIALOG_CHANGE_PASSWORD",
					token, email);
		}
	}

	public final void onDialogShown(DialogFragment dialog) {
	}

	@Override
	public final void onCancelDialog(
			DialogFragment dialog) {
		String tag = dialog.getTag();
		if (tag.equals("DIALOG_CHANGE_PASSWORD")) {
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + tag);
		}
	}

	@Override
	public final void onOkDialog(DialogFragment dialog,
			String password) {
		String tag = dialog.getTag();
		if (tag.equals("DIALOG_CHANGE_PASSWORD")) {
			// Logging out first means the new sign-in with the changed password starts from a
			// signed-out state.
			AuthData.getInstance().logOut();
			AuthActivity.startAuthDialogWithCredentials(this, email,
					password);
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + tag);
		}
	}

	@Override
	public final void onCancelProgressDialog(DialogFragment dialog) {
		// The request keeps running; its answer still reaches the dialog that sent it.
	}
}
