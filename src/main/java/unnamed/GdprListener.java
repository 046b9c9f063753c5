package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Closes the wrapper activity once its GDPR dialog is gone (not when it is only being recreated).
 */
public final class GdprListener extends FragmentManager.FragmentLifecycleCallbacks {
    private final Activity activity;

    public GdprListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        if (f instanceof GdprDialogFragment && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }
}
