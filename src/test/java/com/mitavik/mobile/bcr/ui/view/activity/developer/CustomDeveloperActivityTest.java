/*
 * Checks that choices made on CustomDeveloperActivity reach the code that reads them. Radio
 * buttons, a check box and the sync URL field are set, the screen is left with onBackPressed, and
 * then the default shared preferences and GdprReminder are read. The first test also reopens the
 * screen to see the choice shown again, and to see the custom URL removed once the default server
 * is picked. The second test leaves the quality check box on, then runs a recognition started from
 * a plain Activity and checks that the quality dialog was asked for.
 */
package com.mitavik.mobile.bcr.ui.view.activity.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;
import com.mitavik.mobile.bcr.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import unnamed.DeveloperBaseActivity;
import unnamed.GdprReminder;
import unnamed.RecognitionData;

@RunWith(RobolectricTestRunner.class)
public class CustomDeveloperActivityTest {

    /**
     * Built with the intent DeveloperBaseActivity gives, as other screens open it.
     */
    private ActivityController<CustomDeveloperActivity> open() {
        return Robolectric.buildActivity(CustomDeveloperActivity.class,
                DeveloperBaseActivity.Companion.newIntent(RuntimeEnvironment.getApplication())).setup();
    }

    @Test
    public void customSyncServerAndReminderReachTheirReaders() {
        ActivityController<CustomDeveloperActivity> controller = open();
        CustomDeveloperActivity activity = controller.get();
        ((RadioButton) activity.findViewById(R.id.analyticsReminderRB)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.customSyncServerRB)).setChecked(true);
        ((EditText) activity.findViewById(R.id.customSyncUrl)).setText("http://127.0.0.1:8123");
        // The stored values are read only after this back press, which leaves the screen.
        activity.onBackPressed();

        // HttpEngine takes its base URL from here; the card list asks GdprReminder.
        assertEquals("http://127.0.0.1:8123", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("key_sync_server_url", null));
        GdprReminder reminder = new GdprReminder(activity);
        assertTrue(reminder.isEnabled());
        // The stored reminder option is the id of the radio button that was checked.
        assertEquals(R.id.analyticsReminderRB, reminder.getReminderOption());

        // Opened again, the screen shows the choice; the default server drops the custom URL.
        CustomDeveloperActivity again = open().get();
        assertTrue(((RadioButton) again.findViewById(R.id.customSyncServerRB)).isChecked());
        ((RadioButton) again.findViewById(R.id.defaultSyncServerRB)).setChecked(true);
        // There is no back press here: checking the default server button is enough for the URL
        // key to be gone.
        assertNull(PreferenceManager.getDefaultSharedPreferences(again).getString("key_sync_server_url", null));
    }

    @Test
    public void recognitionQualityBoxShowsTheQualityAfterRecognition() {
        CustomDeveloperActivity activity = open().get();
        ((CheckBox) activity.findViewById(R.id.recognitionQualityDialogCB)).setChecked(true);
        activity.onBackPressed();

        // a card is recognised, as the gallery starts recognition
        new File(PathUtils.getApplicationPath()).mkdirs();
        // Granted before RecognitionActivity is built, so that screen runs with storage write
        // permission.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity gallery = Robolectric.buildActivity(Activity.class).get();
        RecognitionActivity.start(gallery, Uri.parse("file:///card.jpg"), true);
        RecognitionActivity recognition = Robolectric.buildActivity(RecognitionActivity.class,
                Shadows.shadowOf(gallery).getNextStartedActivity()).setup().get();
        // Delivers a successful recognition result directly, without running recognition.
        recognition.dispatchRecognitionSucceeded(new RecognitionData.Result(null, new ArrayList<Bundle>(), 0));

        // the quality dialog is asked for (Robolectric's showDialog builds a managed dialog through
        // onCreateDialog(id) alone, which this screen leaves to its base class, so none is drawn)
        Object qualityDialog = ReflectionHelpers.getStaticField(RecognitionActivity.class, "DIALOG_QUALITY");
        assertEquals(qualityDialog, Shadows.shadowOf(recognition).getLastShownDialogId());
    }
}
