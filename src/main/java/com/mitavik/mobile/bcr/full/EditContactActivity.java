/*
 * Edit-contact screen that may open the GDPR ads dialog when saving in CARDHOLDER mode, before the
 * base save handling runs, and that closes itself when request code 256 comes back with any result
 * other than OK. The subscription manager taken from the root scope says which GDPR dialog is
 * pending and is told when one is shown.
 */
package com.mitavik.mobile.bcr.full;

import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.bcr.ui.activity.GdprDialogWrapperActivity;

import unnamed.BaseEditContactActivity;
import unnamed.DefaultSubscriptionManager;
import unnamed.EditMode;
import unnamed.GdprHelper;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.ScopeInjector;
import unnamed.SubscriptionManager;

public class EditContactActivity extends BaseEditContactActivity {
    public final SubscriptionManager presenter = ScopeInjector.openScope("ROOT_SCOPE").getInstance(DefaultSubscriptionManager.class);

    public final void showAdsDialogIfPermitted() {
        // Only the pending value "gdpr_dialog_permit_ads" opens a dialog; calling equals on the
        // literal also makes a null pending value do nothing.
        if ("gdpr_dialog_permit_ads".equals(this.presenter.getPendingGdprDialog())) {
            showGdprDialog(GdprDialogWrapperActivity.DialogType.ADS_DIALOG);
        }
    }

    public final void showGdprDialog(GdprDialogWrapperActivity.DialogType dialogType) {
        if (GdprHelper.canShowDialog(this)) {
            // The manager is told only when GdprHelper allows the dialog, and before the dialog
            // activity is started.
            this.presenter.onGdprDialogShown();
            startActivity(GdprDialogWrapperActivity.createIntent(this, dialogType));
        }
    }

    @Override
    public void dispatchSaveMode(EditMode editMode) {
        switch (editMode) {
            case CARDHOLDER:
                showAdsDialogIfPermitted();
                break;
            default:
                break;
        }
        // The base save handling runs for every mode, after any dialog launch.
        super.dispatchSaveMode(editMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 256) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode != -1) {
            Logger.warn("full.EditContactActivity", "License check failed. Finishing...");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("full.EditContactActivity", "onCreate()");
        Logger.info("full.EditContactActivity", "full.EditContactActivity");
        super.onCreate(savedInstanceState);
    }
}
