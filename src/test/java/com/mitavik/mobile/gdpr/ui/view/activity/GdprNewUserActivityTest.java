/*
 * Shows the new-user consent screen and checks that its agree button stays disabled until the EULA
 * and privacy box is ticked. Agreeing must store true under both the analytics and ads consent
 * keys in the default shared preferences and finish the screen.
 */
package com.mitavik.mobile.gdpr.ui.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.mitavik.mobile.bcr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GdprNewUserActivityTest {

    @Test
    public void agreeIsOfferedOnlyWithTheEulaTickedAndStoresBothConsents() {
        GdprNewUserActivity activity = Robolectric.buildActivity(GdprNewUserActivity.class,
                GdprNewUserActivity.companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Button agree = activity.findViewById(R.id.agreeAndContinueButton);
        assertFalse(agree.isEnabled());

        ((CheckBox) activity.findViewById(R.id.eulaAndPrivacyPolicyCheckbox)).setChecked(true);
        assertTrue(agree.isEnabled());
        agree.performClick();

        // SettingsActivity shows these two choices.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // getBoolean falls back to false, so true here can only come from a value the click wrote.
        assertTrue(preferences.getBoolean("gdpr_analytics_enabled", false));
        assertTrue(preferences.getBoolean("gdpr_ads_enabled", false));
        assertTrue(activity.isFinishing());
    }
}
