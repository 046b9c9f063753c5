/*
 * Drives a vCard export of the given contact IDs to a new file through VCardService. On first
 * creation it prepares the vCard directory, builds a file path from the current date and asks for
 * confirmation. Confirming shows a progress dialog and starts the service with the path and IDs,
 * and the service reports completion through a one-shot pending result that arrives in
 * onActivityResult. While the activity is started it binds to the service, so the progress
 * callback and cancel requests can reach the binder. Cancelling progress asks whether to stop, and
 * the answer either stops the export or shows progress again.
 */
package com.mitavik.mobile.bcr.vcard;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import unnamed.ExportServiceConnection;
import unnamed.ExportCallback;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.ui.dialog.ConfirmDialogFragment;

public class VCardExportActivity extends BCRCheckInitializedActivity implements OnConfirmDialogListener, OnCancelProgressDialogListener {
    /**
     * These progress numbers appear when the progress dialog is shown again after a declined stop.
     * They are updated from outside through the static setters.
     */
    public int exportedCount;
    public int contactsCount;
    public boolean wholeGroup;
    public String vcardFilePath;
    public ArrayList<String> contactIds = null;

    /**
     * Null until the service connection supplies a binder, so every use checks for null.
     */
    public VCardService.LocalBinder serviceBinder;
    public VCardProgressListener serviceCallback;
    /**
     * Records whether bindService succeeded, so onStop unbinds only a connection that was actually
     * made.
     */
    private boolean serviceBound;

    /**
     * Launch helper. The caller receives RESULT_OK on completion, on a failure to create the
     * directory or on a confirmed stop, and RESULT_CANCELED when the start dialog is cancelled.
     */
    public static void startExportForResult(Activity callerActivity, ArrayList<String> contactIds, int requestCode, boolean wholeGroup) {
        callerActivity.startActivityForResult(new Intent(callerActivity, VCardExportActivity.class)
                .putExtra(EXTRA_CONTACTS_IDS, contactIds)
                .putExtra(EXTRA_KEY_WHOLE_GROUP, wholeGroup),
                requestCode);
    }

    private static final String EXTRA_CONTACTS_IDS = "com.mitavik.mobile.bcr.CONTACTS_IDS";

    private static final String EXTRA_EXPORTED_COUNT = "com.mitavik.mobile.bcr.EXPORTED_COUNT";
    private static final String EXTRA_CONTACTS_COUNT = "com.mitavik.mobile.bcr.CONTACTS_COUNT";
    private static final String EXTRA_VCARD_FILE_PATH = "com.mitavik.mobile.bcr.VCARD_FILE_PATH";
    private static final String EXTRA_KEY_WHOLE_GROUP = "com.mitavik.mobile.bcr.KEY_WHOLE_GROUP";

    private static final String EXTRA_FILE_PATH = "com.mitavik.mobile.bcr.FILE_PATH";
    private static final String EXTRA_EXCEPTION = "com.mitavik.mobile.bcr.EXCEPTION";
    private static final String ACTION_EXPORT = "com.mitavik.mobile.bcr.EXPORT";

    /**
     * Request code of the pending result the service sends when the export ends; onActivityResult
     * matches on it.
     */
    private static final int REQUEST_CODE_VCARD_EXPORT_SERVICE = 0;

    private static final String TAG_DIALOG_BACKUP_EXPORT = "DIALOG_EXPORT";
    private static final String TAG_START_DIALOG = "DIALOG_START_EXPORT";
    private static final String TAG_STOP_DIALOG = "DIALOG_STOP_EXPORT";

    /**
     * Static accessors let code outside this class read and update the binder, callback and
     * counts. Each setter returns the value it assigns.
     */
    public static VCardService.LocalBinder getServiceBinder(VCardExportActivity activity) {
        return activity.serviceBinder;
    }

    public static VCardProgressListener getServiceCallback(VCardExportActivity activity) {
        return activity.serviceCallback;
    }

    public static VCardService.LocalBinder setServiceBinder(VCardExportActivity activity, VCardService.LocalBinder binder) {
        activity.serviceBinder = binder;
        return binder;
    }

    public static int setContactsCount(VCardExportActivity activity, int count) {
        activity.contactsCount = count;
        return count;
    }

    public static int setExportedCount(VCardExportActivity activity, int count) {
        activity.exportedCount = count;
        return count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("VCardExportActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // When isInitialized() is false, the method returns before reading the intent or showing
        // any dialog.
        if(!isInitialized()) {
            return;
        }
        Intent intent = getIntent();
        // Contact IDs and the whole-group flag are read from the launching intent on every
        // creation, so they are not kept in the saved state.
        contactIds = (ArrayList<String>)intent.getSerializableExtra(EXTRA_CONTACTS_IDS);
        wholeGroup = intent.getBooleanExtra(EXTRA_KEY_WHOLE_GROUP, false);

        // A null bundle marks the first creation. On recreation the fragment manager restores the
        // open dialog, so only the fields are rebuilt.
        if(savedInstanceState == null) {
            exportedCount = 0;
            contactsCount = 0;
            serviceCallback = createCallback();
            try {
                // Creating the vCard directory can throw IOException, which is shown as a
                // no-SD-card toast; the activity then ends before any dialog appears or the
                // service starts.
                PathUtils.createBcrVCardFilesDir();
            }
            catch(IOException e) {
                Toast.makeText(this, R.string.dialog_no_sd_card_message, Toast.LENGTH_SHORT).show();
                Logger.error("VCardExportActivity", "onCreate failed", e);
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
            // The path is the vCard directory path followed by a name derived from the current
            // date. It is fixed here so that the confirm message and the export use the same file.
            vcardFilePath = PathUtils.getBcrVCardFilesPath() + DateUtils.convertToVCardFileName(new Date());
            String startDialogMessage;
            if(wholeGroup) {
                startDialogMessage = getString(R.string.dialog_message_start_export_group, vcardFilePath);
            }
            else {
                startDialogMessage = getString(R.string.dialog_message_start_export, vcardFilePath);
            }

            ConfirmDialogFragment.newInstance(
                    this,
                    R.string.dialog_title_start_export,
                    startDialogMessage)
                    .show(getFragmentManager(), TAG_START_DIALOG);
        }
        else {
            exportedCount = savedInstanceState.getInt(EXTRA_EXPORTED_COUNT);
            contactsCount = savedInstanceState.getInt(EXTRA_CONTACTS_COUNT);
            serviceCallback = createCallback();
            vcardFilePath = savedInstanceState.getString(EXTRA_VCARD_FILE_PATH);
        }
    }

    @Override
    public void onStart() {
        Logger.debug("VCardExportActivity", "onStart");
        super.onStart();
        // Binding on every start lets the service connection deliver the binder. BIND_AUTO_CREATE
        // creates the service if it is not running.
        serviceBound = bindService(new Intent(VCardExportActivity.this, VCardService.class),
                serviceConnection, BIND_AUTO_CREATE);
        if(!serviceBound)
            Logger.warn("VCardExportActivity", "Failed to bind to VCardService");
    }

    @Override
    public void onStop() {
        Logger.debug("VCardExportActivity", "onStop");
        super.onStop();
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // and that case is ignored.
        try {
            if(serviceBound) {
                serviceBound = false;
                unbindService(serviceConnection);
            }
            else {
                Logger.warn("VCardExportActivity", "VCardServiceBinder is null");
            }
        }
        catch(IllegalArgumentException ignored) {
        }
    }

    public final ServiceConnection serviceConnection = new ExportServiceConnection(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is stopped only when the activity is finishing, so the export keeps running
        // while the activity is recreated after a configuration change.
        if(isFinishing()) {
            VCardService.stop(getApplicationContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_EXPORTED_COUNT, exportedCount);
        outState.putInt(EXTRA_CONTACTS_COUNT, contactsCount);
        // The callback is not saved; onCreate builds a new one on recreation.
        outState.putString(EXTRA_VCARD_FILE_PATH, vcardFilePath);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug("VCardExportActivity", "service finished, requestCode=" + requestCode + " resultCode=" + resultCode);
        switch(requestCode) {
            case REQUEST_CODE_VCARD_EXPORT_SERVICE:
                // The service is stopped whatever the result. A non-OK result carries the
                // Throwable under EXTRA_EXCEPTION, and VCardHelper reports it.
                VCardService.stop(getApplicationContext());
                if(resultCode != Activity.RESULT_OK) {
                    VCardHelper.handleException(this, (Throwable)data.getSerializableExtra(EXTRA_EXCEPTION));
                }
                DialogFragmentUtils.dismiss(this, TAG_DIALOG_BACKUP_EXPORT, true);
                // The caller gets RESULT_OK whether or not the export succeeded.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final VCardProgressListener createCallback() {
        return new ExportCallback(this);
    }

    public final void finishWithError(Throwable error) {
        VCardHelper.handleException(this, error);
        finish();
    }

    @Override
    public void onOkDialog(DialogFragment dialogFragment) {
        String fragmentTag = dialogFragment.getTag();
        if(fragmentTag.equals(TAG_START_DIALOG)) {
            // Progress is shown before the service starts, with an empty message until progress
            // arrives.
            ProgressDialogFragment.newInstance("").show(getFragmentManager(), TAG_DIALOG_BACKUP_EXPORT);
            Bundle args = new Bundle();
            args.putString(EXTRA_FILE_PATH, vcardFilePath);
            args.putSerializable(EXTRA_CONTACTS_IDS, contactIds);
            // The pending result is one-shot, so the service can report completion only once,
            // under REQUEST_CODE_VCARD_EXPORT_SERVICE.
            VCardService.start(
                    VCardExportActivity.this,
                    ACTION_EXPORT,
                    createPendingResult(REQUEST_CODE_VCARD_EXPORT_SERVICE, new Intent(), PendingIntent.FLAG_ONE_SHOT),
                    args);
            // If the binder has not arrived yet, no callback is set here.
            if(serviceBinder != null) {
                serviceBinder.setCallback(serviceCallback);
            }
        }
        else if(fragmentTag.equals(TAG_STOP_DIALOG)) {
            if(serviceBinder != null) {
                // A confirmed stop asks the bound service to cancel, then stops the service and
                // ends with RESULT_OK.
                serviceBinder.cancel();
            }
            else {
                Logger.warn("VCardExportActivity", "BackupServiceBinder is null");
            }
            VCardService.stop(getApplicationContext());
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            throw new IllegalStateException("Unknown tag: " + fragmentTag);
        }
    }

    @Override
    public void onCancelProgressDialog(DialogFragment dialogFragment) {
        String fragmentTag = dialogFragment.getTag();
        if(fragmentTag.equals(TAG_DIALOG_BACKUP_EXPORT)) {
            // Cancelling the progress dialog does not stop the export; it only asks for
            // confirmation through the stop dialog.
            ConfirmDialogFragment.newInstance(
                    this,
                    R.string.dialog_title_stop_export,
                    R.string.dialog_message_stop_export)
                    .show(getFragmentManager(), TAG_STOP_DIALOG);
        }
        else {
            throw new IllegalStateException("Unknown tag: " + fragmentTag);
        }
    }

    @Override
    public void onCancelDialog(DialogFragment dialogFragment) {
        String fragmentTag = dialogFragment.getTag();
        if(fragmentTag.equals(TAG_START_DIALOG)) {
            // Declining to start returns RESULT_CANCELED without ever starting the service.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else if(fragmentTag.equals(TAG_STOP_DIALOG)) {
            // Declining to stop shows progress again with the current counts. For example,
            // exportedCount 3 and contactsCount 10 are formatted into the exported-contacts
            // message.
            ProgressDialogFragment.newInstance(String.format(getString(R.string.dialog_exported_contacts), exportedCount, contactsCount))
                    .show(getFragmentManager(), TAG_DIALOG_BACKUP_EXPORT);
        }
        else {
            throw new IllegalStateException("Unknown tag: " + fragmentTag);
        }
    }
}
