/*
 * Opens StockPreferenceActivity on the "preferences" resource and checks the save-mode row. For an
 * unpaid user the row offers three modes, with ALWAYS_ASK stored and shown as the summary;
 * choosing CARDHOLDER_AND_CONTACTS through the row's click listener then changes both the stored
 * mode and the summary.
 */
package com.mitavik.mobile.bcr.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.preferences.StockPreferenceActivity;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveToPreferenceTest {

    @Test
    public void chosenSaveModeIsTheOneTheEditorSavesWith() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockPreferenceActivity.class)
                .putExtra("resource", "preferences");
        PreferenceActivity activity = Robolectric.buildActivity(StockPreferenceActivity.class, intent).setup().get();
        SaveToPreference preference = (SaveToPreference) activity.findPreference(activity.getString(R.string.key_save_mode));
        // Unpaid: the three basic modes only, and the default stored from the start.
        assertEquals(3, preference.options.size());
        assertEquals(SaveMode.ALWAYS_ASK, PreferenceUtils.getSaveMode(activity));
        // ... and the row shows it to a new user
        assertEquals(activity.getString(R.string.save_mode_always_ask), preference.getSummary());

        // The listener is called directly with a throwaway dialog and the mode's index in options,
        // so the test follows the list order rather than a fixed position.
        preference.getItemClickListener().onClick(new AlertDialog.Builder(activity).create(),
                preference.options.indexOf(SaveMode.CARDHOLDER_AND_CONTACTS));

        // What EditContactActivity reads to save a card.
        assertEquals(SaveMode.CARDHOLDER_AND_CONTACTS, PreferenceUtils.getSaveMode(activity));
        assertEquals(activity.getString(R.string.save_mode_cardholder_and_contacts), preference.getSummary());
    }
}
