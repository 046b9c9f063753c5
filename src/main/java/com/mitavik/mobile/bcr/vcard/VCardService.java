/*
 * Runs one vCard scan, import or export job per start intent on the IntentService worker thread
 * and passes the outcome, with the PendingIntent from that intent, to ServiceHelper.sendResult.
 * start() packs an action name, a result PendingIntent and a data bundle into the intent.
 * onHandleIntent stores the PendingIntent, createAction picks a task from the action string, and
 * runAction executes it with the shared cancel flag. A bound client uses LocalBinder to install a
 * progress listener in currentAction or to raise that cancel flag while the task runs.
 */
package com.mitavik.mobile.bcr.vcard;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ServiceCallback;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.log.Logger;

public class VCardService extends IntentService {
    /**
     * Shared between the worker thread running a task and binder calls from clients; being atomic,
     * a cancel set from another thread is seen by the task.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public final IBinder binder = new LocalBinder();

    /**
     * Overwritten by each handled intent, and intents are handled one at a time, so runAction
     * always replies to the intent now being processed.
     */
    public PendingIntent pendingResult;
    public VCardProgressListener currentAction;
    /**
     * Reset to 0 only when an import task is created.
     */
    public int progress;

    public VCardService() {
        super("VCardService");
        // With redelivery on, if the process dies before onHandleIntent returns, the system
        // restarts the service and delivers the same intent again, so the job runs again from the
        // start.
        setIntentRedelivery(true);
    }

    /**
     * Does not raise cancelRequested.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, VCardService.class);
        context.stopService(intent);
    }

    public static VCardProgressListener getCurrentAction(VCardService service) {
        return service.currentAction;
    }

    public static AtomicBoolean getCancelRequested(VCardService service) {
        return service.cancelRequested;
    }

    /**
     * Returns the callback it stored so callers can use the result directly.
     */
    public static VCardProgressListener setCurrentAction(VCardService service, VCardProgressListener callback) {
        service.currentAction = callback;
        return callback;
    }

    public final VCardProgressListener createCallback() {
        return new ServiceCallback(this);
    }

    /**
     * SCAN needs no bundle, while IMPORT and EXPORT read from the DATA_BUNDLE extra and throw
     * NullPointerException if it is absent; a null action also throws from equals, and any other
     * action throws IllegalArgumentException.
     */
    public final VCardTask createAction(Intent intent) {
        String actionName = intent.getAction();
        Bundle extras = intent.getParcelableExtra("com.mitavik.mobile.bcr.DATA_BUNDLE");

        if (actionName.equals("com.mitavik.mobile.bcr.SCAN")) {
            return new ScanTask();
        } else if (actionName.equals("com.mitavik.mobile.bcr.IMPORT")) {
            progress = 0;
            ArrayList files = (ArrayList) extras.getSerializable("com.mitavik.mobile.bcr.FILES");
            return new ImportTask(this, files, createCallback());
        } else if (actionName.equals("com.mitavik.mobile.bcr.EXPORT")) {
            String filePath = extras.getString("com.mitavik.mobile.bcr.FILE_PATH");
            List ids = (List) extras.getSerializable("com.mitavik.mobile.bcr.CONTACTS_IDS");
            return new ExportTask(filePath, ids, createCallback());
        }

        throw new IllegalArgumentException("unknown action:" + actionName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("VCardService", "onCreate");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.debug("VCardService", "onHandleIntent");
        pendingResult = intent.getParcelableExtra("com.mitavik.mobile.bcr.PENDING_RESULT");

        // createAction runs outside runAction's try block, so an exception while building the task
        // reaches no sendResult call.
        VCardTask action = createAction(intent);
        runAction(action);
    }

    public final void runAction(VCardTask action) {
        // Clears a flag left by the previous job, so a cancel aimed at an earlier task does not
        // abort this one.
        cancelRequested.set(false);
        try {
            Intent data = action.doAction(cancelRequested);
            // A cancelled job sends no result at all, even when doAction returned normally.
            if (!cancelRequested.get()) {
                ServiceHelper.sendResult(this, pendingResult, Activity.RESULT_OK, data);
            }
        } catch (Throwable throwable) {
            Logger.error("VCardService", "doAction() failed: ", throwable);
            Intent data = new Intent().putExtra("com.mitavik.mobile.bcr.EXCEPTION", throwable);
            ServiceHelper.sendResult(this, pendingResult, Activity.RESULT_CANCELED, data);
        }
    }

    /**
     * Builds the intent whose extras onHandleIntent and createAction read back: PENDING_RESULT and
     * DATA_BUNDLE, with the job kind as the intent action.
     */
    public static void start(
            Context context,
            String action,
            PendingIntent resultReceiver,
            Bundle dataBundle
    ) {
        Intent intent = new Intent(context, VCardService.class)
                .setAction(action)
                .putExtra("com.mitavik.mobile.bcr.PENDING_RESULT", resultReceiver)
                .putExtra("com.mitavik.mobile.bcr.DATA_BUNDLE", dataBundle);
        context.startService(intent);
    }

    /**
     * Returned by onBind; as an inner class it writes the enclosing service's fields. cancel only
     * raises the flag, so the running task stops only if it checks it.
     */
    public class LocalBinder extends Binder {
        public void setCallback(VCardProgressListener callback) {
            currentAction = callback;
        }

        public void cancel() {
            cancelRequested.set(true);
        }
    }
}
