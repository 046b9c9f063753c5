package com.mitavik.mobile.bcr;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mitavik.mobile.bcr.log.Logger;

/**
 * Small helpers for services and background threads that report to the UI.
 */
public final class ServiceHelper {

    private static final String LOG_TAG = "ServiceHelper";

    private ServiceHelper() {
    }

    /**
     * Sends pendingResult with resultCode and data (which may be null) as the fill-in intent. A
     * null pendingResult, or one whose receiver is gone (CanceledException), is only logged.
     */
    public static void sendResult(Context context, PendingIntent pendingResult, int resultCode, Intent data) {
        if (pendingResult == null) {
            Logger.w(LOG_TAG, "sendResult: no pending result to send " + resultCode + " to");
            return;
        }
        try {
            pendingResult.send(context, resultCode, data);
        } catch (PendingIntent.CanceledException e) {
            Logger.w(LOG_TAG, "sendResult: pending result was canceled", e);
        }
    }

    /**
     * Shows a toast of the string resource resId with the Toast duration given. Safe from any
     * thread: off the main thread the toast is posted to the main looper. The application context
     * is used, so a finished activity is not kept alive by a pending toast.
     */
    public static void showToast(Context context, final int resId, final int duration) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, resId, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
