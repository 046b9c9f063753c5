package unnamed;

import android.app.Activity;

import com.mitavik.mobile.bcr.log.Logger;

/**
 * Told what the consent dialogs show and how the user answers (the answer itself is stored by
 * GdprDialogPresenter). It logs the steps.
 */
public class ConsentHandler {
    private static final String TAG = "Consent";

    public void onPrimaryShown(Activity activity) {
        Logger.d(TAG, "primary shown in " + activity.getClass().getSimpleName());
    }

    public void onSecondaryShown(Activity activity) {
        Logger.d(TAG, "secondary shown in " + activity.getClass().getSimpleName());
    }

    public void onAccepted() {
        Logger.d(TAG, "accepted");
    }

    public void onDeclined() {
        Logger.d(TAG, "declined");
    }
}
