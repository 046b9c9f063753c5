/*
 * Imports vCard files in two service passes. First creation shows a search progress dialog and
 * starts VCardService with ACTION_SCAN. The scan's one-shot pending result returns the files
 * found, which lead to an info dialog when there are none or a multiple-choice dialog otherwise.
 * Selecting files starts a second pass with ACTION_IMPORT and a progress dialog; its result shows
 * a toast with importedCount and finishes. The binder from the connection bound in onStart
 * receives the progress callback and cancel requests, and cancelling the import progress asks for
 * confirmation before stopping.
 */
package com.mitavik.mobile.bcr.vcard;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;

import java.io.File;
import java.util.ArrayList;

import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.MultipleFilesChoiceDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import unnamed.ImportServiceConnection;
import unnamed.ImportCallback;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.ui.dialog.ConfirmDialogFragment;

public class VCardImportActivity extends BCRCheckInitializedActivity implements MultipleFilesChoiceDialogFragment.MultipleFilesChoiceDialogFragmentListener, OnConfirmDialogListener, OnCancelProgressDialogListener {

    private static final String EXTRA_IMPORTED_COUNT = "com.mitavik.mobile.bcr.IMPORTED_COUNT";

    private static final String EXTRA_FILES = "com.mitavik.mobile.bcr.FILES";
    private static final String EXTRA_EXCEPTION = "com.mitavik.mobile.bcr.EXCEPTION";
    private static final String ACTION_SCAN = "com.mitavik.mobile.bcr.SCAN";
    private static final String ACTION_IMPORT = "com.mitavik.mobile.bcr.IMPORT";

    /**
     * Distinct request codes let onActivityResult tell the scan result apart from the import
     * result.
     */
    private static final int REQUEST_CODE_VCARD_SCAN_SERVICE = 0;
    private static final int REQUEST_CODE_VCARD_IMPORT_SERVICE = 1;

    private static final String TAG_DIALOG_SEARCH_VCARD = "DIALOG_SEARCH_VCARD";
    private static final String TAG_DIALOG_SELECT_FILES = "DIALOG_SELECT_FILES";
    private static final String TAG_DIALOG_BACKUP_IMPORT = "DIALOG_IMPORT";
    private static final String TAG_STOP_DIALOG = "DIALOG_STOP_IMPORT";
    private static final String TAG_INFO_DIALOG_NO_FILES = "DIALOG_INFO_NO_FILES";

    /**
     * Count of imported contacts. It is kept across recreation and used in the progress messages
     * and the final toast.
     */
    public int importedCount;
    public VCardProgressListener serviceCallback;
    public VCardService.LocalBinder serviceBinder;

    /**
     * The activity is started without a result request, so it sets no result for a caller.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, VCardImportActivity.class));
    }

    public static VCardService.LocalBinder getServiceBinder(VCardImportActivity activity) {
        return activity.serviceBinder;
    }

    /**
     * Static accessors let code outside this class read and update the binder, callback and count.
     * Each setter returns the value it assigns.
     */
    public static int getImportedCount(VCardImportActivity activity) {
        return activity.importedCount;
    }

    public static VCardProgressListener getServiceCallback(VCardImportActivity activity) {
        return activity.serviceCallback;
    }

    public static VCardService.LocalBinder setServiceBinder(VCardImportActivity activity, VCardService.LocalBinder binder) {
        activity.serviceBinder = binder;
        return binder;
    }

    public static int setImportedCount(VCardImportActivity activity, int count) {
        activity.importedCount = count;
        return count;
    }

    /**
     * Shown when the scan found no files. Cancelling this dialog finishes the activity through
     * onCancelDialog.
     */
    public final void showNoFilesDialog() {
        DialogFragment dlg = InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.dialog_no_files_label);
        DialogFragmentUtils.show(this, dlg, TAG_INFO_DIALOG_NO_FILES, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("VCardImportActivity", "onCreate");
        super.onCreate(savedInstanceState);

        if(!isInitialized()) {
            return;
        }

        // Scanning starts only on first creation. After recreation the fragment manager brings
        // back the dialogs, and only the count and callback are rebuilt.
        if(savedInstanceState == null) {
            importedCount = 0;
            serviceCallback = createServiceCallback();
            ProgressDialogFragment.newInstance(this, R.string.dialog_search_vcard)
                    .show(getFragmentManager(), TAG_DIALOG_SEARCH_VCARD);
            // The scan needs no arguments, so null is passed.
            VCardService.start(
                    VCardImportActivity.this,
                    ACTION_SCAN,
                    createPendingResult(REQUEST_CODE_VCARD_SCAN_SERVICE, new Intent(), PendingIntent.FLAG_ONE_SHOT),
                    null);
        }
        else {
            importedCount = savedInstanceState.getInt(EXTRA_IMPORTED_COUNT);
            serviceCallback = createServiceCallback();
        }
    }

    @Override
    public void onStart() {
        Logger.debug("VCardImportActivity", "onStart");
        super.onStart();
        if(!bindService(new Intent(VCardImportActivity.this, VCardService.class),
                serviceConnection, BIND_AUTO_CREATE))
            Logger.warn("VCardImportActivity", "Failed to bind to VCardService");
    }

    @Override
    public void onStop() {
        Logger.debug("VCardImportActivity", "onStop");
        super.onStop();
        try {
            // No bound flag is kept here. unbindService is always tried, its
            // IllegalArgumentException for an unregistered connection is ignored, and a null
            // binder is only logged.
            if(serviceBinder == null) {
                Logger.warn("VCardImportActivity", "VCardServiceBinder is null");
            }
            unbindService(serviceConnection);
        }
        catch(IllegalArgumentException ignored) {
        }
    }

    public final ServiceConnection serviceConnection = new ImportServiceConnection(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is stopped only when the activity is finishing, so it keeps running across a
        // configuration change.
        if(isFinishing()) {
            VCardService.stop(getApplicationContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_IMPORTED_COUNT, importedCount);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug("VCardImportActivity", "service finished, requestCode=" + requestCode + " resultCode=" + resultCode);
        switch(requestCode) {
            case REQUEST_CODE_VCARD_SCAN_SERVICE:
                VCardService.stop(getApplicationContext());
                if(resultCode == Activity.RESULT_OK) {
                    // On success, the service puts the files it found, an ArrayList of File, under
                    // EXTRA_FILES.
                    final ArrayList<File> files = (ArrayList<File>)data.getSerializableExtra(EXTRA_FILES);
                    handleFiles(files);
                }
                else {
                    // A failure carries a Throwable under EXTRA_EXCEPTION; finishWithError reports
                    // it and finishes.
                    finishWithError((Throwable)data.getSerializableExtra(EXTRA_EXCEPTION));
                }
                // The search dialog is dismissed in both branches, after the next dialog has been
                // requested.
                DialogFragmentUtils.dismiss(this, TAG_DIALOG_SEARCH_VCARD, true);
                break;
            case REQUEST_CODE_VCARD_IMPORT_SERVICE:
                VCardService.stop(getApplicationContext());
                if(resultCode == Activity.RESULT_OK) {
                    // importedCount is formatted into the toast; for example, 12 after twelve
                    // contacts were imported.
                    String toastText = String.format(getString(R.string.toast_imported_contacts), importedCount);
                    Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                }
                else {
                    finishWithError((Throwable)data.getSerializableExtra(EXTRA_EXCEPTION));
                }
                DialogFragmentUtils.dismiss(this, TAG_DIALOG_BACKUP_IMPORT, true);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public final void handleFiles(final ArrayList<File> files) {
        // An empty list shows the no-files info dialog; otherwise the user picks from the files
        // found.
        if(files.isEmpty()) {
            showNoFilesDialog();
        }
        else {
            showFileSelectionDialog(files);
        }
    }

    public final VCardProgressListener createServiceCallback() {
        return new ImportCallback(this);
    }

    public final void showFileSelectionDialog(final ArrayList<File> files) {
        DialogFragment dlg = MultipleFilesChoiceDialogFragment.newInstance(this, files);
        DialogFragmentUtils.show(this, dlg, TAG_DIALOG_SELECT_FILES, true);
    }

    public final void finishWithError(Throwable error) {
        VCardHelper.handleException(this, error);
        finish();
    }

    @Override
    public void onFilesSelected(DialogFragment dialog, int[] fileIndices, ArrayList<File> files) {
        // Progress starts with the imported-contacts message formatted with 0.
        String initialProgressMessage = String.format(getString(R.string.dialog_imported_contacts), 0);
        ProgressDialogFragment.newInstance(initialProgressMessage)
                .show(getFragmentManager(), TAG_DIALOG_BACKUP_IMPORT);

        PendingIntent finishedCallback =
                createPendingResult(REQUEST_CODE_VCARD_IMPORT_SERVICE, new Intent(), PendingIntent.FLAG_ONE_SHOT);
        // The callback is set before the import starts, so progress can reach the activity from
        // the beginning. If there is no binder yet, this is only logged and no callback is set.
        if(serviceBinder != null) {
            serviceBinder.setCallback(serviceCallback);
        }
        else {
            Logger.warn("VCardImportActivity", "_serviceBinder is null. Listener didn't set");
        }
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILES, files);
        // The chosen files go under EXTRA_FILES, and the pending result carries
        // REQUEST_CODE_VCARD_IMPORT_SERVICE.
        VCardService.start(this, ACTION_IMPORT, finishedCallback, args);
    }

    @Override
    public void onMultipleFilesChoiceDialogCancel(final String value) {
        // Cancelling file selection ends the activity without importing anything.
        finish();
    }

    @Override
    public void onCancelProgressDialog(DialogFragment dialogFragment) {
        String fragmentTag = dialogFragment.getTag();
        // Cancelling the search cancels and stops the service and finishes at once, without asking
        // for confirmation.
        if(fragmentTag.equals(TAG_DIALOG_SEARCH_VCARD)) {
            if(serviceBinder != null) {
                serviceBinder.cancel();
            }
            else {
                Logger.warn("VCardImportActivity", "BackupServiceBinder is null");
            }
            VCardService.stop(getApplicationContext());
            finish();
        }
        else if(fragmentTag.equals(TAG_DIALOG_BACKUP_IMPORT)) {
            // Cancelling the import progress does not stop the import; the progress dialog is
            // replaced by the stop confirmation.
            DialogFragmentUtils.dismiss(this, TAG_DIALOG_BACKUP_IMPORT, true);
            ConfirmDialogFragment.newInstance(
                    this,
                    R.string.dialog_title_stop_import,
                    R.string.dialog_message_stop_import)
                    .show(getFragmentManager(), TAG_STOP_DIALOG);
        }
        else {
            throw new IllegalStateException("Unknown tag: " + fragmentTag);
        }
    }

    @Override
    public void onOkDialog(DialogFragment dialogFragment) {
        String fragmentTag = dialogFragment.getTag();
        // Only the stop dialog can be confirmed here; any other tag throws.
        if(!fragmentTag.equals(TAG_STOP_DIALOG)) {
            throw new IllegalStateException("Unknown tag: " + fragmentTag);
        }
        // A confirmed stop cancels the service through the binder when one is available, stops the
        // service and finishes.
        DialogFragmentUtils.dismiss(this, TAG_STOP_DIALOG, true);
        if(serviceBinder != null) {
            serviceBinder.cancel();
        }
        else {
            Logger.warn("VCardImportActivity", "BackupServiceBinder is null");
        }
        VCardService.stop(getApplicationContext());
        finish();
    }

    @Override
    public void onCancelDialog(DialogFragment dialogFragment) {
        String fragmentTag = dialogFragment.getTag();
        if(fragmentTag.equals(TAG_STOP_DIALOG)) {
            DialogFragmentUtils.dismiss(this, TAG_STOP_DIALOG, true);
            // Declining to stop brings the progress dialog back with the current importedCount;
            // for example, 5 is formatted into the imported-contacts message.
            String importedOnStopMessage = String.format(getString(R.string.dialog_imported_contacts), importedCount);
            ProgressDialogFragment.newInstance(importedOnStopMessage)
                    .show(getFragmentManager(), TAG_DIALOG_BACKUP_IMPORT);
        }
        else if(fragmentTag.equals(TAG_INFO_DIALOG_NO_FILES)) {
            // Dismissing the no-files info dialog ends the activity.
            finish();
        }
        else {
            throw new IllegalStateException("Unknown tag: " + fragmentTag);
        }
    }
}
