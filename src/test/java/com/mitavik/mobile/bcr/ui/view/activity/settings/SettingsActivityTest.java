/*
 * Drives the settings screen under Robolectric as a signed-out user with the listed permissions
 * granted, tapping rows through click. The first test resolves the CONFIGURE action to
 * SettingsActivity, flips the system-camera and edge-detection switches, checks that the sync row
 * starts AuthCloudOptionsActivity, and follows the Wi-Fi name row through WifiNameActivity's two
 * dialogs to the stored name. The second test holds AsyncTask work in a paused executor to show
 * that backup starts a fresh count after the screen was paused and resumed during a count.
 */
package com.mitavik.mobile.bcr.ui.view.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.WifiNameActivity;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.ui.activity.AuthCloudOptionsActivity;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void togglesTheSystemCameraAndEdgeDetectionAndOpensTheCloudSignInWhenSignedOut() {
        // Runs before the activity is built, so setup already finds the permissions granted and no
        // one signed in.
        Application app = signedOutWithEveryPermission();
        // The CONFIGURE action as OptionsActivity.start builds it reaches this screen.
        Intent intent = new Intent("com.mitavik.mobile.bcr.CONFIGURE").setPackage(app.getPackageName());
        assertEquals(SettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        assertFalse(PreferenceUtils.shouldUseSystemCamera(app));
        // A tap goes through PreferenceScreen.onItemClick, the same path a touch on the row takes,
        // so the preference's own click handling stores the value.
        click(activity, activity.getString(R.string.key_use_system_camera));
        assertTrue(PreferenceUtils.shouldUseSystemCamera(app));
        // "Detect card edges" is the camera's edge detection, on until the user turns it off
        assertTrue(PreferenceUtils.shouldUseAutocrop(app));
        click(activity, activity.getString(R.string.pref_use_autocrop));
        assertFalse(PreferenceUtils.shouldUseAutocrop(app));

        click(activity, activity.getString(R.string.key_preference_sync));
        // getNextStartedActivity removes the intent it returns, so the Wi-Fi check below sees only
        // the picker's intent.
        assertEquals(AuthCloudOptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "Name for Wi-Fi transfer": the typed name is the one the transfer reads
        click(activity, activity.getString(R.string.key_wifi_name));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(WifiNameActivity.class.getName(), picker.getComponent().getClassName());
        // Robolectric does not launch started activities, so the picker is built from the very
        // intent the row started.
        Activity names = Robolectric.buildActivity(WifiNameActivity.class, picker).setup().get();
        // Idling runs posted main-thread work, so the name list is showing before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last entry is the one that leads to typing: the dialog shown next holds the
        // edit_text field.
        shadowOf(list).clickOnItem(list.getListView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) typed.findViewById(R.id.edit_text)).setText("Front desk");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(names.isFinishing());
        assertEquals("Front desk", PreferenceUtils.getWifiName(app));
    }

    @Test
    public void backupCountsAgainAfterTheScreenWasLeftDuringACount() {
        Application app = signedOutWithEveryPermission();
        // Holds each AsyncTask's background work until runAll, so the count from the first tap is
        // still pending when the screen pauses.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.mitavik.mobile.bcr.CONFIGURE").setPackage(app.getPackageName())).setup();
        SettingsActivity activity = controller.get();

        // The user taps backup and leaves the screen before the card count ends.
        click(activity, activity.getString(R.string.key_backup_contacts));
        controller.pause();
        // The count finishes while the screen is paused; idling then runs its main-thread
        // completion before resume.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();

        // Back on the screen, a tap on backup counts the cards again.
        click(activity, activity.getString(R.string.key_backup_contacts));
        // A newly queued task shows that the second tap started a count of its own.
        assertTrue(background.hasQueuedTasks());
    }

    /** The application with the camera, contacts, accounts and storage permissions granted, and no one signed in. */
    private static Application signedOutWithEveryPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecureStorage.createInstance(app);
        AuthData.createInstance().logOut();
        return app;
    }

    /**
     * Checks every row, so an unknown key clicks nothing and rows sharing a key would all be
     * clicked. A null parent skips the header-count subtraction PreferenceScreen makes for a
     * ListView parent, so the adapter index is used as is.
     */
    private static void click(SettingsActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
            }
        }
    }
}
