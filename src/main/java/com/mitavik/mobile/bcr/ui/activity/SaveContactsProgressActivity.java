/*
 * Drives a chain of saves: each contact id goes to SaveContactService with its array index as the
 * request code. Each arriving onActivityResult updates the progress dialog and starts the next
 * save until the whole array is done. lastRequestCode is the only progress state, and it survives
 * recreation through the saved bundle. The ids and account are read again from the launching
 * intent.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.sevices.SaveContactService;

import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.log.Logger;

/**
 * Saves the given contacts one at a time through {@link SaveContactService},
 * showing the progress in a dialog.
 */
public class SaveContactsProgressActivity extends BCRCheckInitializedActivity implements OnCancelProgressDialogListener {

    /**
     * A null account is sent as null type and name. SINGLE_TOP with REORDER_TO_FRONT brings an
     * existing instance to the front instead of stacking another. The result (RESULT_OK once every
     * card was handed to the save) reaches activity's onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, String[] contactIds, AccountData account, int requestCode) {
        String accountType = account == null ? null : account.getType();
        String accountName = account == null ? null : account.getName();
        Intent intent = new Intent(activity, SaveContactsProgressActivity.class);
        intent.putExtra(KEY_CONTACTS_IDS, contactIds);
        intent.putExtra(ACCOUNT_TYPE, accountType);
        intent.putExtra(ACCOUNT_NAME, accountName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String KEY_LAST_REQUEST_CODE = "com.mitavik.mobile.bcr.KEY_LAST_REQUEST_CODE";
    private static final String KEY_CONTACTS_IDS = "com.mitavik.mobile.bcr.KEY_CONTACTS_IDS";
    private static final String ACCOUNT_TYPE = "com.mitavik.mobile.bcr.ACCOUNT_TYPE";
    private static final String ACCOUNT_NAME = "com.mitavik.mobile.bcr.ACCOUNT_NAME";

    private final String logTag = "SaveContactsProgressActivity";
    /**
     * Index of the next contact to save, which is also one past the request code of the save in
     * flight; 0 means nothing has been started.
     */
    private int lastRequestCode;
    private String[] contactIds;
    private String accountType;
    private String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        if (!isInitialized()) {
            return;
        }
        // The dialog is shown only on first creation, because the fragment manager recreates it
        // under its tag after a configuration change.
        if (savedInstanceState == null) {
            ProgressDialogFragment.newInstance(this, R.string.dialog_waiting, false)
                    .show(getFragmentManager(), "DIALOG_PROGRESS");
            lastRequestCode = 0;
        }
        else {
            lastRequestCode = savedInstanceState.getInt(KEY_LAST_REQUEST_CODE);
        }
        // The ids and account are taken from the intent every time, not from the saved state.
        contactIds = (String[]) getIntent().getSerializableExtra(KEY_CONTACTS_IDS);
        accountType = getIntent().getStringExtra(ACCOUNT_TYPE);
        accountName = getIntent().getStringExtra(ACCOUNT_NAME);
        // After recreation a started save is still pending; its result continues the chain.
        if (lastRequestCode == 0) {
            saveNextContact();
        }
    }

    /**
     * Example with three ids: the first call saves ids[0] under code 0 and moves the index to 1.
     * Results for codes 0, 1 and 2 start ids[1], then ids[2], and then, with the index at 3,
     * finish with RESULT_OK. An empty array finishes at once.
     */
    private void saveNextContact() {
        if (lastRequestCode == contactIds.length) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            String contactId = contactIds[lastRequestCode];
            // The account is rebuilt from the type and name strings for each contact; both may be
            // null.
            AccountData account = AccountData.createSearchAccount(accountType, accountName);
            // The post-increment passes the current index as the request code and advances the
            // index before the result arrives.
            SaveContactService.save(this, contactId, account, lastRequestCode++);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_REQUEST_CODE, lastRequestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Logger.info(logTag, "onActivityResult " + requestCode);
        // The result code is not checked, so any result for the chain advances it. requestCode + 1
        // is the number of contacts handled so far, e.g. 1 after the first result. runOnUiThread
        // applies the update at once here, because onActivityResult arrives on the main thread.
        final ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("DIALOG_PROGRESS");
        if (progressDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(String.format(getString(R.string.dialog_contacts_saved), requestCode + 1));
                }
            });
        }
        saveNextContact();
    }

    @Override
    public void onCancelProgressDialog(DialogFragment dialogFragment) {

    }

}
