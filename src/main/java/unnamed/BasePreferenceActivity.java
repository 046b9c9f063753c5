package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.SingletonManager;
import com.mitavik.mobile.bcr.ui.activity.CheckDangerousPermissionsActivity;

/**
 * The base of the preference screens (SettingsActivity): the start every screen goes through, as
 * in BCRCheckInitializedActivity, for a PreferenceActivity. With a permission still denied it
 * hands over to CheckDangerousPermissionsActivity and finishes; otherwise the first screen of a
 * starting app initializes the SingletonManager.
 */
public class BasePreferenceActivity extends PreferenceActivity
{
    private boolean isInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isInitialized = false;
        if (CheckDangerousPermissionsActivity.hasDeniedPermission(BCRApplication.app()))
        {
            startActivity(new Intent(this, CheckDangerousPermissionsActivity.class));
            finish();
        }
        else
        {
            final SingletonManager singletonManager = SingletonManager.getInstance();
            if (singletonManager.isAppStarting())
            {
                singletonManager.initialize();
            }
            isInitialized = true;
        }
    }

    /**
     * True if onCreate found no denied permission and the app is initialized.
     */
    protected boolean isInitialized()
    {
        return isInitialized;
    }
}
