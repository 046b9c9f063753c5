/*
 * Gates entry to the main screen on two runtime permissions: reading contacts and writing external
 * storage. On a fresh start, onCreate collects the ones not yet granted and asks for them through
 * PermissionHelper. When none are missing it goes straight to proceedToMain.
 * onRequestPermissionsResult either proceeds or shows a dialog whose two buttons both end the
 * process, and the positive one opens the app's settings first. hasDeniedPermissions lets other
 * code test the same permission list without this activity.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogFragment;
import unnamed.AlertDialogListener;
import unnamed.AppSettings;
import unnamed.ErrorReporter;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.Navigation;
import unnamed.PermissionHelper;
import unnamed.SelfPermissionChecker;

public class CheckDangerousPermissionsActivity extends Activity implements AlertDialogListener {
    private static final String TAG = CheckDangerousPermissionsActivity.class.getSimpleName();

    private static final int PERMISSIONS_REQUEST_REQUIRED = 88888;
    private static final String SAVED_STATE_SHOWN = "SYSTEM_PERMISSION_DIALOG_SHOWN";
    /**
     * The one permission list shared by onCreate and hasDeniedPermissions, so adding an entry here
     * makes it required in both places.
     */
    private static String[] requiredPermissions = {
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    /**
     * This flag goes into the saved state. The request branch resets it to false and nothing here
     * sets it true, so a recreated instance restores false and does not ask again.
     */
    private boolean permissionDialogShown;

    private ErrorReporter errorReporter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("E112", "LoadCriticalDataActivity.onCreate()");

        setContentView(R.layout.transparent);
        errorReporter = ErrorReporter.getInstance();
        // A fresh start with a null bundle counts as true, so the check runs. A restored bundle
        // yields the saved value, which is false.
        permissionDialogShown = savedInstanceState == null || savedInstanceState.getBoolean(SAVED_STATE_SHOWN);
        if (permissionDialogShown) {
            permissionDialogShown = false;
            List<String> permissionsToGrant = new ArrayList<String>();
            for (String permission : requiredPermissions) {
                if (!PermissionHelper.isGranted(this, permission)) {
                    permissionsToGrant.add(permission);
                }
            }

            // When every permission is already granted the list stays empty, and the activity
            // moves on without prompting.
            if (permissionsToGrant.size() > 0) {
                PermissionHelper.request(
                        this,
                        permissionsToGrant.toArray(new String[permissionsToGrant.size()]));
            } else {
                proceedToMain();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_STATE_SHOWN, permissionDialogShown);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_REQUIRED: {
                // An empty result array is an interrupted request and counts as denied. One
                // non-granted entry is enough to block entry.
                boolean denied = grantResults.length == 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denied = true;
                        break;
                    }
                }

                // On any denial the user stays on this screen with the dialog. The only way out is
                // to quit or to go to settings, and both exit the process.
                if (denied) {
                    AlertDialogFragment.newInstance(
                            R.string.critical_permissions_denied_title,
                            getString(R.string.critical_permissions_denied_message),
                            R.string.critical_permissions_denied_positive,
                            R.string.critical_permissions_denied_negative).show(
                            getFragmentManager(),
                            "");
                } else {
                    proceedToMain();
                }

                return;
            }
        }
    }

    private void proceedToMain() {
        Intent intent = getIntent();
        // Passes the launching intent's action on to the main screen, or null when there is no
        // intent. It then finishes so Back does not return here.
        Navigation.startMain(this, intent != null ? intent.getAction() : null);
        finish();
    }

    @Override
    public final void onNegativeClick(DialogFragment dialogFragment) {
        finish();
        System.exit(0);
    }

    @Override
    public final void onPositiveClick(DialogFragment dialogFragment) {
        // Opens the app's settings page through AppSettings, then finishes and ends the process
        // just as the negative button does.
        AppSettings.open(this);
        finish();
        System.exit(0);
    }

    /**
     * Returns true as soon as one required permission is not granted, and false only when all are.
     * It works from any Context and shows no UI.
     */
    public static boolean hasDeniedPermissions(Context context) {
        for (String permission : requiredPermissions) {
            if (SelfPermissionChecker.check(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
