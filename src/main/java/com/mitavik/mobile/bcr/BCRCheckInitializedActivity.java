package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.bcr.ui.activity.CheckDangerousPermissionsActivity;

/**
 * If the application still has forbidden permissions, starts
 * {@link com.mitavik.mobile.bcr.ui.activity.CheckDangerousPermissionsActivity} and finishes;
 * otherwise initializes the SingletonManager if the application is starting.
 */
public class BCRCheckInitializedActivity extends Activity
{
    private boolean isInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reset on every create so that a recreated activity never keeps an earlier true value.
        isInitialized = false;
        if (CheckDangerousPermissionsActivity.hasDeniedPermission(BCRApplication.app()))
        {
            final Intent intent = new Intent(this, CheckDangerousPermissionsActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            final SingletonManager singletonManager = SingletonManager.getInstance();
            // Only the first activity created while the app is starting runs the SingletonManager
            // initialization.
            if (singletonManager.isAppStarting())
            {
                singletonManager.initialize();
            }
            isInitialized = true;
        }
    }

    /**
     * Returns true if onCreate found no forbidden permissions and the SingletonManager is initialized.
     */
    protected boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * The name the newer screens (ui.activity) use for {@link #isInitialized()}.
     */
    protected boolean checkPrerequisites()
    {
        return isInitialized();
    }
}
