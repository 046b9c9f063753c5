/*
 * Runs a group task in the background and reports the outcome through a PendingIntent supplied by
 * the caller. Callers use start to wrap the task intent and the PendingIntent as extras.
 * onHandleIntent then unpacks them on the IntentService worker thread, builds the task from the
 * task intent with GroupTaskFactory, and runs it. It sends RESULT_OK with the action and the
 * result, or RESULT_CANCELED with the action and the thrown exception.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.tasks.GroupTask;
import com.mitavik.mobile.bcr.tasks.GroupTaskFactory;
import com.mitavik.mobile.bcr.tasks.GroupTaskResult;

public class GroupTaskService extends IntentService {

    public static void start(Context context, Intent taskIntent,
                             PendingIntent pendingResult) {
        Intent intent = new Intent(context, GroupTaskService.class)
                .putExtra("com.mitavik.mobile.bcr.DATA_INTENT", taskIntent)
                .putExtra("com.mitavik.mobile.bcr.PENDING_RESULT", pendingResult);
        context.startService(intent);
    }

    public GroupTaskService() {
        super(GroupTaskService.class.getSimpleName());
        // With redelivery on, if the process is killed before onHandleIntent returns, the system
        // restarts the service with the same intent, so a task may run more than once.
        setIntentRedelivery(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.v("GroupTaskService", "onHandleIntent(" + intent + ")");
        Intent dataIntent = (Intent) intent.getParcelableExtra("com.mitavik.mobile.bcr.DATA_INTENT");
        PendingIntent pendingResult = (PendingIntent) intent.getParcelableExtra("com.mitavik.mobile.bcr.PENDING_RESULT");

        // If either extra is missing, no task is built and RESULT_CANCELED is sent with no data,
        // using the PendingIntent as it was read.
        if (dataIntent == null || pendingResult == null)
        {
            Logger.w("GroupTaskService", "Failed to initialize");
            ServiceHelper.sendResult(this, pendingResult, Activity.RESULT_CANCELED, null);
            return;
        }
        String action = dataIntent.getAction();

        try
        {
            GroupTask task = GroupTaskFactory.createGroupTask(dataIntent);
            GroupTaskResult result = task.doAction(this);
            Logger.d("GroupTaskService", "end doAction()");
            sendSuccessResult(action, result, pendingResult);
        } catch (Throwable e) {
            sendFailResult(action, e, pendingResult);
        }
    }

    private void sendSuccessResult(String action, GroupTaskResult result,
                                   PendingIntent pendingResult) {
        Intent data = new Intent();
        data.putExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION", action);
        data.putExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_RESULT", result);
        ServiceHelper
                .sendResult(this, pendingResult, Activity.RESULT_OK, data);
    }

    private void sendFailResult(String action, Throwable exception,
                                PendingIntent pendingResult) {
        Intent data = new Intent();
        data.putExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION", action);
        if (exception != null)
        {
            data.putExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION", exception);
        }
        ServiceHelper.sendResult(this, pendingResult,
                Activity.RESULT_CANCELED, data);
    }
}
