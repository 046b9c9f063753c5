/*
 * Runs a contacts backup or restore chosen by the intent action, after the user confirms it.
 * onCreate reads the action and, on a fresh start, shows either an info dialog (when a sync is
 * running) or a confirm dialog. While the activity is started it stays bound to BackupService.
 * Confirming shows a progress dialog and starts the operation with a one-shot pending result. The
 * service later answers through onActivityResult, which records a timestamp and analytics event or
 * shows an error toast, then asks the service to stop if idle.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.sevices.BackupService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BackupServiceConnection;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.AnalyticsTracker;
import unnamed.Injector;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.ui.dialog.ConfirmDialogFragment;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;

/**
 * Asks the user to confirm a contacts backup or restore and runs it through {@link BackupService}.
 */
public class BackupActivity extends BCRCheckInitializedActivity implements OnConfirmDialogListener, OnCancelProgressDialogListener {
	private static final String TAG = BackupActivity.class.getSimpleName();

	/**
	 * The only two actions understood here; every action-dependent branch throws
	 * IllegalArgumentException for any other value.
	 */
	private static final String ACTION_BACKUP = "com.mitavik.mobile.bcr.BACKUP";
	private static final String ACTION_RESTORE = "com.mitavik.mobile.bcr.RESTORE";

	private static final String DIALOG_CONFIRM = "DIALOG_CONFIRM";
	private static final String DIALOG_PROGRESS = "DIALOG_PROGRESS";
	private static final String DIALOG_INFO = "DIALOG_INFO";

	// Request code of the pending result the service sends when the operation ends
	private static final int REQUEST_OPERATION = 0;

	/**
	 * Tracker taken from the root scope before the initialization check, used to record a
	 * completed backup or restore.
	 */
	public AnalyticsTracker contactsStorage;

	/**
	 * Not assigned in this class; onOkDialog and onCancelProgressDialog only log a warning while
	 * it is null.
	 */
	public BackupService.Binder serviceBinder;
	/**
	 * Copied from the launching intent in onCreate, after the initialization check, and read by
	 * every later callback.
	 */
	public String action;
	/**
	 * Set from the bindService result so that onStop unbinds only a connection that was actually
	 * registered.
	 */
	private boolean serviceBound;

	/**
	 * The action string becomes the intent action read back in onCreate, so it must equal one of
	 * the two action values.
	 */
	public static void start(Context context, String action) {
		context.startActivity(new Intent(action, null, context, BackupActivity.class));
	}

	public final ServiceConnection serviceConnection = new BackupServiceConnection(this);

	/**
	 * A sync under way must end first: the backup or restore is offered only when none runs.
	 */
	public final void startSyncCheck(){
		showConfirmDialog(SyncService.isRunning());
	}

	/**
	 * A running sync yields only an info dialog, so nothing can be confirmed; otherwise the
	 * confirm dialog reports back through onOkDialog or onCancelDialog.
	 */
	public final void showConfirmDialog(boolean syncNeeded) {
		if (syncNeeded) {
			DialogFragment dialog = InfoDialogFragment.newInstance(R.string.dialog_title_attention, R.string.dialog_backup_sync_message);
			dialog.show(getFragmentManager(), DIALOG_INFO);
		} else {
			DialogFragment dialog;
			if (action.equals(ACTION_BACKUP)) {
				dialog = ConfirmDialogFragment.newInstance(this, R.string.dialog_backup_title, R.string.dialog_backup_message);
			} else if (action.equals(ACTION_RESTORE)) {
				dialog = ConfirmDialogFragment.newInstance(this, R.string.dialog_restore_title, R.string.dialog_restore_message);
			} else
				throw new IllegalArgumentException("unknown action:" + action);
			dialog.show(getFragmentManager(), DIALOG_CONFIRM);
		}
	}

	public final void logError(Throwable t) {
		Logger.error(TAG, t.getMessage(), t);
	}

	public final void showFailureToast() {
		if (action.equals(ACTION_BACKUP))
			Toast.makeText(this, R.string.toast_backup_failed, Toast.LENGTH_SHORT).show();
		else if (action.equals(ACTION_RESTORE))
			Toast.makeText(this, R.string.toast_restore_failed, Toast.LENGTH_SHORT).show();
		else
			throw new IllegalArgumentException("unknown action:" + action);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		contactsStorage = Injector.openScope(Injector.ROOT_SCOPE).getInstance(AnalyticsTracker.class);
		if(!isInitialized())
			return;
		action = getIntent().getAction();

		// Runs only on a fresh start, because the fragment manager restores a dialog already shown
		// before recreation.
		if(savedInstanceState == null)
			startSyncCheck();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// isFinishing is false for a configuration change, so the service is left alone while the
		// activity is only being recreated.
		if (isFinishing()) BackupService.stopIfIdle(getApplicationContext());
	}

	@Override
	public void onStart() {
		Logger.debug(TAG, "onStart");
		super.onStart();

		Intent intent = new Intent(this, BackupService.class);
		// BIND_AUTO_CREATE creates the service if it is not yet running.
		serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		if (!serviceBound) {
			Logger.warn(TAG, "Failed to bind to BackupService");
		}
	}

	@Override
	public void onStop() {
		Logger.debug(TAG, "onStop");
		super.onStop();
		// The flag is cleared before unbinding, and an IllegalArgumentException from unbindService
		// is swallowed.
		try {
			if (serviceBound) {
				serviceBound = false;
				unbindService(serviceConnection);
			} else {
				Logger.warn(TAG, "BackupService is not bound");
			}
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case REQUEST_OPERATION:
				Logger.debug(TAG, "service finished: " + resultCode);
				// Sent through the one-shot pending result created in onOkDialog. The stop request
				// is made whatever the result code.
				BackupService.stopIfIdle(getApplicationContext());
				if (resultCode == Activity.RESULT_OK) {
					onOperationComplete();

					if (action.equals(ACTION_RESTORE)) {
						// The restored cards are new to the cloud: the next sync runs in full.
						SyncService.clearTimestampForce();
						SyncService.start(this);
					}
				} else {
					// The service's exception extra is cast to Throwable; handleError ignores a
					// null value.
					handleError((Throwable) data.getSerializableExtra("com.mitavik.mobile.bcr.EXCEPTION"));
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Checks run in order. An IOException while the SD card reports 0 free bytes shows "full". Any
	 * SQLiteException shows "bad backup". Everything else, such as an IOException with space left,
	 * is logged and gets the action's failure toast.
	 */
	public final void handleError(Throwable error) {
		if (error != null) {
			if (error instanceof IOException && FileUtils.getSdcardFreeBytesCount() == 0) {
				Toast.makeText(this, R.string.toast_sdcard_is_full, Toast.LENGTH_SHORT).show();
			}
			else if (error instanceof SQLiteException) {
				Toast.makeText(this, R.string.toast_bad_backup, Toast.LENGTH_LONG).show();
			}
			else {
				Logger.exception(TAG, "", error);
				showFailureToast();
			}
		}
	}

	/**
	 * The timestamp has minute precision and uses the default locale. A backup keeps the activity
	 * open behind its info dialog, while a restore shows a toast and finishes at once. commit
	 * writes the preference synchronously.
	 */
	public final void onOperationComplete() {
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		if (action.equals(ACTION_BACKUP)) {
			DialogFragment dialog = InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.toast_backup_complete);

			contactsStorage.trackBackupComplete();
			DialogFragmentUtils.show(this, dialog, DIALOG_INFO, true);
			String key = getString(R.string.key_backup_contacts);
			sp.edit().putString(key, timeStamp).commit();
		} else if (action.equals(ACTION_RESTORE)) {
			Toast.makeText(this, R.string.toast_restore_complete, Toast.LENGTH_SHORT).show();
			contactsStorage.trackRestoreComplete();
			String key = getString(R.string.key_restore_contacts);
			sp.edit().putString(key, timeStamp).commit();
			finish();
		} else {
			throw new IllegalArgumentException("unknown action:" + action);
		}
	}

	@Override
	public void onCancelDialog(DialogFragment dialog) {
		// Cancelling the confirm dialog ends the activity without starting anything.
		finish();
	}

	@Override
	public void onOkDialog(DialogFragment dialog) {
		Logger.debug(TAG, "onDialogOk");
		if (serviceBinder != null) {
			// Start the backup or restore operation in the service
			ProgressDialogFragment.newInstance(this, R.string.dialog_waiting)
					.show(getFragmentManager(), DIALOG_PROGRESS);
			PendingIntent operationFinished = createPendingResult(REQUEST_OPERATION,
					new Intent().setAction(action), PendingIntent.FLAG_ONE_SHOT);
			BackupService.startOperation(getApplicationContext(), action, operationFinished);
		} else {
			Logger.warn(TAG, "BackupServiceBinder is null");
		}
	}

	@Override
	public void onCancelProgressDialog(DialogFragment dialog) {
		// The operation is cancelled through the binder, then the service is asked to stop if idle
		// before the activity closes.
		if (serviceBinder != null) {
			serviceBinder.cancel();
		} else {
			Logger.warn(TAG, "BackupServiceBinder is null");
		}
		BackupService.stopIfIdle(getApplicationContext());
		finish();
	}

}
