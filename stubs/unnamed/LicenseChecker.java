/*
 * Stand-in for the app's licence check screen (the maker's licence validation, which the
 * project does not reach and must not bypass). It confirms no licence: show() records that the
 * check was asked for and refuses it, so the caller's "licence confirmed" result never comes.
 * Callers: unnamed.BaseContactsActivity (checkLicense, on the rate-us reminder).
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;

public class LicenseChecker {

    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    public void show(Activity activity) {
        shown = true;
        Toast.makeText(activity, R.string.license_not_confirmed, Toast.LENGTH_LONG).show();
    }
}
