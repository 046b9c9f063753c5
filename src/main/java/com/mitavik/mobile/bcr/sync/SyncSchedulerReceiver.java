/*
 * Restarts the sync service from a repeating wake-up alarm and gives up after a fixed number of
 * attempts. scheduleSyncAlarm arms the alarm, and each alarm broadcast arrives in onReceive.
 * onReceive raises the shared retry counter and either starts sync or calls cancelSyncAlarm.
 * cancelSyncAlarm disarms the alarm and resets the counter to zero.
 */
package com.mitavik.mobile.bcr.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.log.Logger;
import unnamed.SyncRetryCounter;

public class SyncSchedulerReceiver extends BroadcastReceiver {
    /**
     * Used both as the delay before the first alarm and as the repeat interval, in milliseconds,
     * so attempts come one minute apart.
     */
    private static final int TIME_FOR_SYNC_SERVICE_SCHEDULING = 60000;

    public static void scheduleSyncAlarm(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, SyncSchedulerReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIME_FOR_SYNC_SERVICE_SCHEDULING, TIME_FOR_SYNC_SERVICE_SCHEDULING, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncRetryCounter retryCounter = SyncRetryCounter.getInstance();
        if (retryCounter == null)
            return;

        int i = retryCounter.getRetryCount() + 1;

        // Starting from a counter of 0, the broadcasts that reach 1 through 4 start sync. The
        // fifth broadcast reaches 5, which cancels the alarm and zeroes the counter instead.
        if (i == 5) {
            // Give up attempts to start sync service
            cancelSyncAlarm(context);
        }
        else {
            // Retry
            retryCounter.setRetryCount(i);
            SyncService.startSync(context);
        }
    }

    public static void cancelSyncAlarm(Context context) {
        Logger.debug("SyncSchedulerReceiver", "SyncWaitReceiver stop");
        // The intent and request code match those in scheduleSyncAlarm, so this PendingIntent
        // matches the scheduled one and AlarmManager.cancel removes it.
        Intent i = new Intent(context, SyncSchedulerReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pi);

        SyncRetryCounter retryCounter = SyncRetryCounter.getInstance();
        if (retryCounter == null)
            return;

        retryCounter.setRetryCount(0);
    }
}
