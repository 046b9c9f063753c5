package com.mitavik.mobile.bcr.testing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the device's Activity.createPendingResult, which Robolectric answers with null: the
 * pending intent, when a service sends it, reaches the activity's onActivityResult with the
 * request code, the result code and the result data (after the main looper runs).
 */
@Implements(Activity.class)
public class ShadowPendingResultActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
        String action = "test.PENDING_RESULT." + System.identityHashCode(activity) + "." + requestCode;
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                context.unregisterReceiver(this);
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                        ClassParameter.from(int.class, requestCode),
                        ClassParameter.from(int.class, getResultCode()),
                        ClassParameter.from(Intent.class, result));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return PendingIntent.getBroadcast(activity, requestCode, new Intent(action).putExtras(data),
                flags | PendingIntent.FLAG_MUTABLE);
    }
}
