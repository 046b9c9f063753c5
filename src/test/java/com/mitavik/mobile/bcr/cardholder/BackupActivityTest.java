/*
 * Tests a backup followed by a restore through the backup screen, as the settings start it. The
 * test saves a card, runs a backup, deletes the card and runs a restore, and then checks that the
 * card is back under its old id. confirm binds a BackupService built by Robolectric and opens the
 * screen with BackupActivity.start. It then presses the confirm dialog's positive button and calls
 * the service's onHandleIntent itself with the start intent it found, so the backup or restore is
 * done before confirm returns.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.sevices.BackupService;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The backup screen as the settings start it (actions BACKUP and RESTORE): a card deleted after
 * the backup is back after the restore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class BackupActivityTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void restoreBringsBackCardDeletedAfterBackup() throws Exception {
        // the storage permission every screen checks (BCRCheckInitializedActivity)
        shadowOf(store.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The id of the saved card, which the restored card must keep.
        String bob = store.saveCard("Bob", "Brown", "+1 555 0199", "Suppliers", null, 0, 0);
        BackupActivity backup = confirm("com.mitavik.mobile.bcr.BACKUP");
        // A backup that ran leaves a value under key_backup_contacts in the default preferences.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(store.app).getString("key_backup_contacts", null));
        assertNotNull(backup.getFragmentManager().findFragmentByTag("DIALOG_INFO"));

        DatabaseManager.getInstance().deleteContacts(Collections.singletonList(bob));
        // idOf returns null once the card is gone, which confirms the delete before the restore.
        assertNull(store.idOf("Bob Brown"));
        BackupActivity restore = confirm("com.mitavik.mobile.bcr.RESTORE");

        assertTrue(restore.isFinishing());
        // The same id as before the delete, so the restore brings back the card itself rather than
        // a copy.
        assertEquals(bob, store.idOf("Bob Brown"));
    }

    /** Opens the screen for the action, confirms, and runs the service it starts. */
    private BackupActivity confirm(String action) {
        BackupService service = Robolectric.buildService(BackupService.class).create().get();
        // Any bind to BackupService gets this instance's binder, so the screen talks to the
        // service the test runs.
        shadowOf(store.app).setComponentNameAndServiceForBindService(
                new ComponentName(store.app, BackupService.class), service.onBind(null));
        // A plain activity plays the settings screen, so the intent that start sends can be read
        // back from its queue.
        Activity settings = Robolectric.setupActivity(Activity.class);
        BackupActivity.start(settings, action);
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Lets the screen show its DIALOG_CONFIRM, which is looked up next.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("DIALOG_CONFIRM")).getDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Skips started services that have no action until the first start with an action, which
        // is the backup or restore request; this needs such a start to be in the queue.
        do {
            intent = shadowOf(store.app).getNextStartedService();
        } while (intent.getAction() == null);
        // Called through reflection on the test thread, so the work finishes before the looper is
        // idled.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // Delivers the service's results to the screen, such as the info dialog or its finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
