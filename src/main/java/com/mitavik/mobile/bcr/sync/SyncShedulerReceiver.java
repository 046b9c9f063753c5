/*
 * Retries sync on a repeating one-minute alarm after a failed pass, with the attempt count kept in
 * SyncData. Scheduling and cancelling build the same broadcast PendingIntent, so a cancel matches
 * the alarm that was set, and a new schedule replaces the old one. Each alarm raises the count and
 * tries a start, until the limit stops the alarm.
 */
package com.mitavik.mobile.bcr.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.log.Logger;

public class SyncShedulerReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SyncShedulerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int retryCount = SyncData.getInstance().getSyncSchedulerCount();

        // Starting from a count of 0, alarms one to four each try a start; the fifth cancels the
        // alarm and resets the count to 0.
        if (++retryCount == 5) {
            cancelRetryAlarm(context);
        } else {
            SyncData.getInstance().putSyncSchedulerCount(retryCount);
            SyncService.startSyncIfAllowed(context);
        }
    }

    public static void scheduleRetryAlarm(Context context) {
        Logger.debug(LOG_TAG, "SyncWaitReceiver start "
                + (SyncData.getInstance().getSyncSchedulerCount() + 1));
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent restartPendingIntent = PendingIntent
                .getBroadcast(context, 0, new Intent(context,
                        SyncShedulerReceiver.class), 0);
        long period = 1 * 60 * 1000;
        // The first retry fires one minute from now, then once every minute after that.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + period, period,
                restartPendingIntent);
    }

    public static void cancelRetryAlarm(Context context) {
        Logger.debug(LOG_TAG, "SyncWaitReceiver stop");
        PendingIntent restartPendingIntent = PendingIntent
                .getBroadcast(context, 0, new Intent(context,
                        SyncShedulerReceiver.class), 0);
        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(restartPendingIntent);
        SyncData.getInstance().putSyncSchedulerCount(0);
    }

}
