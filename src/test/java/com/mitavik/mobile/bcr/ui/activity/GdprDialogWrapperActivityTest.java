/*
 * Checks GdprDialogWrapperActivity's consent dialog. The screen is opened with a dialog type, and
 * the dialog fragment tagged "GdprDialog" is looked up. A tap on accept or on the cancel icon
 * should write the matching boolean into the default shared preferences and finish the screen.
 * open builds the screen from createIntent and idles the main looper so the dialog is in place
 * before the tests look for it.
 */
package com.mitavik.mobile.bcr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GdprDialogWrapperActivityTest {

    private GdprDialogWrapperActivity open(GdprDialogWrapperActivity.DialogType type) {
        // As BaseContactsActivity.showGdprReminder builds it.
        Intent intent = GdprDialogWrapperActivity.createIntent(RuntimeEnvironment.getApplication(), type);
        ActivityController<GdprDialogWrapperActivity> controller =
                Robolectric.buildActivity(GdprDialogWrapperActivity.class, intent).setup();
        // Showing the dialog fragment is posted to the main looper; without this idle,
        // findFragmentByTag may find nothing yet.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void analyticsDialogAcceptStoresConsentForSettingsAndCloses() {
        GdprDialogWrapperActivity activity = open(GdprDialogWrapperActivity.DialogType.ANALYTICS_DIALOG);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("GdprDialog");
        TextView title = dialog.getDialog().findViewById(R.id.gdprDialogTitleTV);
        // The title shows which dialog type was opened: the analytics title here.
        assertEquals(activity.getString(R.string.gdpr_analytics_dialog_title), title.getText().toString());

        dialog.getDialog().findViewById(R.id.acceptButton).performClick();
        // Lets anything the click posted run before preferences and finishing are checked.
        ShadowLooper.idleMainLooper();

        // SettingsActivity reads the consent under this key.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getBoolean("gdpr_analytics_enabled", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsDialogCancelStoresRefusal() {
        // The consent is preset to true so that a false value read afterwards can only come from
        // the cancel.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("gdpr_ads_enabled", true).commit();
        GdprDialogWrapperActivity activity = open(GdprDialogWrapperActivity.DialogType.ADS_DIALOG);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("GdprDialog");
        // Refusal goes through the close icon, not a button.
        dialog.getDialog().findViewById(R.id.cancelIconIV).performClick();
        ShadowLooper.idleMainLooper();

        // The default here is true, so a missing key would fail the check; only a stored false
        // passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("gdpr_ads_enabled", true));
        assertTrue(activity.isFinishing());
    }
}
