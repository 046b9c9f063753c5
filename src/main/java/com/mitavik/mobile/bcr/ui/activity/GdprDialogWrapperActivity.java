/*
 * Opens a transparent screen that shows one GDPR dialog fragment picked by the DialogType extra,
 * and closes at once when GdprHelper.isApplicable returns false. A GdprListener is registered for
 * fragment lifecycle callbacks on the support fragment manager, and the back key simply finishes
 * the screen.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.bcr.R;
import com.arellomobile.mvp.MvpAppCompatActivity;

import unnamed.GdprDialogFragment;
import unnamed.GdprHelper;
import unnamed.GdprListener;

/**
 * Transparent activity that shows a Gdpr dialog fragment of the requested type on top of itself.
 */
public class GdprDialogWrapperActivity extends MvpAppCompatActivity {

    private static final String TYPE_DIALOG_FILED = "type_dialog";

    public static Intent createIntent(Context context, DialogType type) {
        Intent intent = new Intent(context, GdprDialogWrapperActivity.class);

        intent.putExtra(TYPE_DIALOG_FILED, type);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!GdprHelper.isApplicable(this)) {
            finish();
            return;
        }

        setContentView(R.layout.transparent);

        // After recreation the fragment manager restores the dialog fragment by itself, so showing
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            showRequestedDialog();
        }

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new GdprListener(this), false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public final void showRequestedDialog() {
        // The extra must have been set through createIntent; ANALYTICS_DIALOG maps to dialog id 1
        // and ADS_DIALOG to id 2 for GdprDialogFragment.createInstance.
        DialogType dialogType = (DialogType) getIntent().getSerializableExtra(TYPE_DIALOG_FILED);

        switch (dialogType) {
            case ANALYTICS_DIALOG:
                showGdprDialog(1);
                break;

            case ADS_DIALOG:
                showGdprDialog(2);
                break;

            default:
                throw new IllegalArgumentException("incorrect DialogType.valueOf(type): " + dialogType);
        }
    }

    public final void showGdprDialog(int dialogId) {
        GdprDialogFragment.createInstance(dialogId)
                .show(getSupportFragmentManager(), "GdprDialog");
    }

    public enum DialogType { ANALYTICS_DIALOG, ADS_DIALOG }
}
