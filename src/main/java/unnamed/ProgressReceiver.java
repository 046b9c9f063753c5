/*
 * Turns each received broadcast into a progress value and passes it to the recognition screen it
 * was created with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

/**
 * Shows the recognition service's progress broadcasts on the recognition screen.
 */
public class ProgressReceiver extends BroadcastReceiver {
    private final RecognitionActivity activity;

    public ProgressReceiver(RecognitionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra gives a default of 0; the value goes to
        // RecognitionActivity's static updateProgress together with the held activity.
        RecognitionActivity.updateProgress(activity, intent.getIntExtra("com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", 0));
    }
}
