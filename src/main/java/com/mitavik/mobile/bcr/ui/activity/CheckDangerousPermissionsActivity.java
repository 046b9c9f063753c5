/*
 * Makes sure every permission in REQUIRED_PERMISSIONS is granted before moving on to
 * BaseContactsActivity, passing along this activity's own intent action. onCreate asks the system
 * only for the missing permissions; when none are missing, or the user grants all of them,
 * finishWithAction starts the next screen and closes this one without a transition. If any is
 * refused, a dialog is shown, and both of its outcomes close the activity and end the process. The
 * systemPermissionDialogShown flag, kept across recreation, lets the request run once per fresh
 * start.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.mitavik.mobile.bcr.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseContactsActivity;
import unnamed.CombinedHandler;
import unnamed.ExitHelper;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.PermissionDialogFactory;
import unnamed.PermissionUtils;

public class CheckDangerousPermissionsActivity extends Activity
        implements CombinedHandler {

    private static final int REQUEST_DANGEROUS_PERMISSIONS = 88888;

    private static final String KEY_SYSTEM_PERMISSION_DIALOG_SHOWN = "SYSTEM_PERMISSION_DIALOG_SHOWN";

    public static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True means a permission request may still be made; requestMissingPermissions clears it
     * before asking, so a recreated activity whose saved flag is false does not ask again.
     */
    public boolean systemPermissionDialogShown;

    /**
     * Returns true as soon as one required permission is not granted, and false when all are
     * granted or the array is empty.
     */
    public static boolean hasDeniedPermission(Context context) {
        for (String permission : REQUIRED_PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("E112", "LoadCriticalDataActivity.onCreate()");

        setContentView(R.layout.permissions_activity);

        // A fresh start with no saved state allows a request; after recreation the saved value
        // decides.
        systemPermissionDialogShown = savedInstanceState == null
                || savedInstanceState.getBoolean(KEY_SYSTEM_PERMISSION_DIALOG_SHOWN);

        requestMissingPermissions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_SYSTEM_PERMISSION_DIALOG_SHOWN, systemPermissionDialogShown);
    }

    public final void requestMissingPermissions() {
        if (!systemPermissionDialogShown) {
            return;
        }
        systemPermissionDialogShown = false;

        List<String> missingPermissions = new ArrayList<>();

        for (String permission : REQUIRED_PERMISSIONS) {
            if (!PermissionUtils.hasPermission(this, permission)) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.size() > 0) {
            PermissionUtils.requestPermissions(this, missingPermissions.toArray(
                    new String[missingPermissions.size()]), REQUEST_DANGEROUS_PERMISSIONS);
        } else {
            finishWithAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DANGEROUS_PERMISSIONS: {
                // Starts from false on an empty result array, which the system delivers when the
                // request is interrupted, so that case counts as a denial and shows the dialog.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    finishWithAction();
                } else {
                    DialogFragment dialogFragment = PermissionDialogFactory.createDialog(
                            CheckDangerousPermissionsActivity.this,
                            R.string.critical_permissions_denied_title,
                            getString(R.string.critical_permissions_denied_message),
                            R.string.critical_permissions_denied_positive,
                            R.string.critical_permissions_denied_negative);

                    dialogFragment.show(getFragmentManager(), "");
                }
                return;
            }
        }
    }

    /**
     * Returns null when there is no intent or it carries no action; that value goes straight to
     * BaseContactsActivity.startWithAction.
     */
    public final String getIntentAction() {
        String action = null;
        if (getIntent() != null) {
            action = getIntent().getAction();
        }
        return action;
    }

    public final void finishWithAction() {
        BaseContactsActivity.startWithAction(this, getIntentAction());
        // Passing 0 for both animations turns off the transition, so the switch to the next screen
        // shows no animation.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // ExitHelper.beforeExit runs before finish and System.exit, which stops the whole process;
        // the dismiss path below exits without calling it.
        ExitHelper.beforeExit(this);
        finish();
        System.exit(0);
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        finish();
        System.exit(0);
    }
}
