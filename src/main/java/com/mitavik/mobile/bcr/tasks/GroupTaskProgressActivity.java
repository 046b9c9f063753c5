package com.mitavik.mobile.bcr.tasks;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.bcr.GroupTaskService;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

/**
 * Runs one group or contact task (an intent made by a task's createTaskIntent) through
 * {@link GroupTaskService} behind a progress dialog, then finishes with the service's result:
 * RESULT_OK with the extras com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION and
 * EXTRA_GROUP_TASK_RESULT, or RESULT_CANCELED with EXTRA_GROUP_TASK_ACTION and, when the task
 * threw, EXTRA_EXCEPTION.
 */
public class GroupTaskProgressActivity extends Activity {

    private static final String TAG = "GroupTaskProgressActivity";

    private static final String EXTRA_TASK_INTENT = "com.mitavik.mobile.bcr.EXTRA_TASK_INTENT";
    private static final String KEY_TASK_STARTED = "com.mitavik.mobile.bcr.KEY_TASK_STARTED";
    private static final int REQUEST_TASK = 1;

    private ProgressDialog _progressDialog;

    /**
     * The result reaches requester's onActivityResult under requestCode; a negative requestCode
     * asks for no result.
     */
    public static void start(Activity requester, Intent taskIntent, int requestCode) {
        Intent intent = new Intent(requester, GroupTaskProgressActivity.class)
                .putExtra(EXTRA_TASK_INTENT, taskIntent);
        requester.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity requester, Intent taskIntent, int requestCode) {
        start(requester, taskIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage(getString(R.string.dialog_waiting));
        _progressDialog.setCancelable(false);
        _progressDialog.show();

        // After a recreation the task is already running; its result comes to this instance.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_TASK_STARTED)) {
            Intent taskIntent = getIntent().getParcelableExtra(EXTRA_TASK_INTENT);
            Logger.d(TAG, "start task " + taskIntent);
            PendingIntent pendingResult = createPendingResult(REQUEST_TASK, new Intent(), PendingIntent.FLAG_ONE_SHOT);
            GroupTaskService.start(this, taskIntent, pendingResult);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_TASK_STARTED, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TASK) {
            Logger.d(TAG, "task finished: " + resultCode);
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
