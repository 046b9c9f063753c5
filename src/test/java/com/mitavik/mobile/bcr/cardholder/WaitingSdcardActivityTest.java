/*
 * Checks that the waiting screen, started as the card screen does when storage is missing, stays
 * open while storage is reported unmounted. It then checks that the screen closes once storage is
 * reported mounted and a media-scanner-finished broadcast arrives.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mitavik.mobile.bcr.CardStoreRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaitingSdcardActivityTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void theWaitingScreenClosesWhenTheScannerFinishesOnAMountedCard() {
        Application app = store.app;
        // Storage permission is granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is reported as unmounted before the screen is built, so it starts out waiting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity card = Robolectric.setupActivity(Activity.class);

        // as the card screen does when it finds no storage
        WaitingSdcardActivity.launchWithTitle(card, "Card");
        Intent started = shadowOf(card).getNextStartedActivity();
        WaitingSdcardActivity screen = Robolectric.buildActivity(WaitingSdcardActivity.class, started).setup().get();
        // The screen stays open while storage is missing.
        assertFalse(screen.isFinishing());

        // The state is changed before the broadcast, so the screen sees mounted storage when it
        // reacts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        // Delivers the broadcast on the main looper before the check.
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
    }
}
