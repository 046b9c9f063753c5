/*
 * Robolectric tests run MigrationActivity through a full migration plan and check where control
 * goes once it ends. Each test first seeds the app from CardStoreRule (preferences, a saved card,
 * the onboarding flag or the storage state). It then opens the activity through open() and polls
 * with waitFor until a dialog fragment shows up or the activity finishes. The polling is needed
 * because the steps report back only through the main looper. The first test checks the plan's
 * side effects and the rescan dialog's route into settings. The second checks that unmounted
 * storage becomes a dialog the user can resolve, after which the plan finishes into the card list.
 */
package com.mitavik.mobile.bcr.ui.view.activity.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import unnamed.Migration;
import unnamed.OnboardingInteractor;
import unnamed.RescanEmptyFieldsMigration;

@RunWith(RobolectricTestRunner.class)
public class MigrationActivityTest {

    @Rule
    public CardStoreRule store = new CardStoreRule();

    private MigrationActivity open() {
        // Data of version 1: every step of the plan runs.
        Intent intent = MigrationActivity.Companion.createIntent(store.app, new Migration.Strategy(1));
        // setup() takes the activity through create, start and resume, so the plan has already
        // been started when this returns.
        return Robolectric.buildActivity(MigrationActivity.class, intent).setup().get();
    }

    /** The steps run off the main thread; their outcome comes back through the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds in all; if the condition is still false,
        // the assertion below fails the test instead of letting it hang.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs whatever the background steps posted to the main looper, which is how
            // their results reach the activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static DialogFragment dialog(MigrationActivity activity, String tag) {
        // Gives null until a fragment with this tag has been added, which is what the waitFor
        // callers test for; the cast expects a support DialogFragment under that tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void thePlanRunsLeavesTheCardsToRescanAndOpensOnboardingThenSettings() throws Exception {
        String focusMode = store.app.getString(R.string.key_focus_mode);
        // commit() writes synchronously, so the old value is stored before the plan starts reading
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(store.app).edit().putString(focusMode, "macro").commit();
        store.saveCard("Ada", "Lovelace", "+44 20 7946 0000", null, null, 0, 0);
        MigrationActivity activity = open();

        waitFor(() -> dialog(activity, "rescan") != null);
        // The settings' rescan item reads this mark (3 to 4); the old camera's focus mode is gone (1 to 2).
        assertTrue(new RescanEmptyFieldsMigration(store.app).migrationRescanExists());
        // The whole key is gone, not just reset, so contains() is false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(store.app).contains(focusMode));

        dialog(activity, "rescan").getDialog().findViewById(R.id.openSettingsButton).performClick();
        // Idling lets the click's posted work start its activities before they are read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first: the settings over the onboarding that the plan's end opened.
        assertEquals("com.mitavik.mobile.bcr.ui.view.activity.settings.SettingsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity",
                shadowOf(store.app).getNextStartedActivity().getComponent().getClassName());
        // The migration screen finishes once it has handed off to the next screens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unmountedStorageIsResolvedByTheUserAndTheMigrationGoesOnToTheCardList() throws Exception {
        // With onboarding already done, the plan ends on the card list; in the first test, where
        // it is not done, the onboarding screen opens.
        new OnboardingInteractor(store.app).setOnboardingCompleted();
        // Set before open() so that a step fails with the resolvable storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MigrationActivity activity = open();

        waitFor(() -> dialog(activity, "migration_resolvable_error_dialog") != null);
        // Mounted before the positive click, so the retried step finds usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog alert = (AlertDialog) dialog(activity, "migration_resolvable_error_dialog").getDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The plan waits its retry delay, then goes on from the failed step.
        waitFor(activity::isFinishing);
        // Read from the application's shadow rather than the activity's, where the next started
        // screen is recorded.
        Intent next = shadowOf(store.app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.mitavik.mobile.bcr.cardholder.CustomContactsActivity", next.getComponent().getClassName());
    }
}
