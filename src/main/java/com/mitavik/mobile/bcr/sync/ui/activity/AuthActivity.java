/*
 * Hosts the sign-in and registration dialogs in their own activity, which the static starters open
 * for a result. Each starter puts a dialog key into the intent, and the auth starter can also add
 * an email, a password and an auto-login flag. On a fresh start onCreate reads the key and shows
 * the matching dialog fragment, using the key's value as the fragment tag. The dialog callbacks
 * then branch on that tag. OK on any of the three accepted tags opens the cloud options and
 * returns a result telling the caller to close as well. Cancel only finishes, and unknown tags
 * throw.
 */
package com.mitavik.mobile.bcr.sync.ui.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.sync.ui.dialog.AuthDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;
import com.mitavik.mobile.bcr.sync.ui.dialog.RegDialogFragment;

public class AuthActivity extends BCRCheckInitializedActivity implements OnConfirmDialogListener,
		OnEditDialogListener, OnCancelProgressDialogListener {
	private static final String KEY_DIALOG = "KEY_DIALOG";
	/**
	 * These values are also the fragment tags that the callbacks below compare against.
	 */
	private static final String DIALOG_AUFH = "DIALOG_AUTH";
	private static final String DIALOG_REGISTRATION = "DIALOG_REG";

	public static void startAuthDialog(Activity activity) {
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra(KEY_DIALOG, DIALOG_AUFH);
		activity.startActivityForResult(intent,
				AuthCloudOptionsActivity.REQUEST_CODE_OPEN_AUTH_ACTIVITY);
	}

	/**
	 * Pre-fills the auth dialog with the given email and password and sets auto-login to true, so
	 * the dialog receives both the credentials and the flag to use them.
	 */
	public static void startAuthDialogWithCredentials(Activity activity,
			String email, String password) {
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra(KEY_DIALOG, DIALOG_AUFH);
		intent.putExtra("com.mitavik.mobile.bcr.KEY_EMAIL", email);
		intent.putExtra("com.mitavik.mobile.bcr.KEY_PASSWORD", password);
		intent.putExtra("com.mitavik.mobile.bcr.KEY_AUTO_LOGIN", true);
		activity.startActivityForResult(intent,
				AuthCloudOptionsActivity.REQUEST_CODE_OPEN_AUTH_ACTIVITY);
	}

	public static void startRegistrationDialog(Activity activity) {
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra(KEY_DIALOG, DIALOG_REGISTRATION);
		activity.startActivityForResult(intent,
				AuthCloudOptionsActivity.REQUEST_CODE_OPEN_AUTH_ACTIVITY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("AuthActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// An uninitialized activity returns here before any dialog is shown.
		if (!isInitialized()) {
			return;
		}
		// Only a fresh start shows a dialog, because after recreation the fragment manager
		// restores the existing dialog and showing it again would add a second one.
		if (savedInstanceState == null) {
			String dialog = getIntent().getStringExtra(KEY_DIALOG);
			// TextUtils.equals accepts null, so a missing extra matches neither branch and no
			// dialog appears.
			if (TextUtils.equals(dialog, DIALOG_AUFH)) {
				AuthDialogFragment.showDialog(
						this,
						DIALOG_AUFH,
						getIntent().getStringExtra("com.mitavik.mobile.bcr.KEY_EMAIL"),
						getIntent().getStringExtra(
								"com.mitavik.mobile.bcr.KEY_PASSWORD"),
						getIntent()
								.getBooleanExtra(
										"com.mitavik.mobile.bcr.KEY_AUTO_LOGIN",
										false));
			} else if (TextUtils.equals(dialog, DIALOG_REGISTRATION)) {
				RegDialogFragment.showDialog(this,
						DIALOG_REGISTRATION);
			}
		}
	}

	public final void onDialogShown(DialogFragment dialog) {
	}

	@Override
	public final void onOkDialog(DialogFragment dialog) {
		String tag = dialog.getTag();
		// For example, OK on "DIALOG_AUTH" starts CloudOptionsActivity, then returns RESULT_OK
		// with KEY_FINISH_ACTIVITY true, so AuthCloudOptionsActivity finishes itself and does not
		// stay behind the new screen.
		if (tag.equals(DIALOG_AUFH) || tag.equals(DIALOG_REGISTRATION)
				|| tag.equals("DIALOG_RESET_PASSWORD")) {
			startActivity(new Intent(getApplicationContext(),
					CloudOptionsActivity.class));
			Intent result = new Intent();
			result.putExtra("KEY_FINISH_ACTIVITY", true);
			setResult(Activity.RESULT_OK, result);
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + tag);
		}
	}

	@Override
	public final void onCancelDialog(DialogFragment dialog) {
		String tag = dialog.getTag();
		if (tag.equals(DIALOG_AUFH) || tag.equals(DIALOG_REGISTRATION)
				|| tag.equals("DIALOG_RESET_PASSWORD")) {
			// No result is set here, so the caller receives RESULT_CANCELED and stays open.
			finish();
		} else {
			throw new IllegalStateException("Unknown tag: " + tag);
		}
	}

	@Override
	public final void onOkDialog(DialogFragment dialog,
			String value) {
		String tag = dialog.getTag();
		// The value-carrying OK accepts only the reset-password tag and finishes without a result.
		if (tag.equals("DIALOG_RESET_PASSWORD")) {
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
