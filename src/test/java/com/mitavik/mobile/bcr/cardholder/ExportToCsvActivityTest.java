/*
 * Drives the export screen against a real ExportCsvService instance. The service is created by
 * Robolectric, and its binder is registered for the app's bindService calls to that component. The
 * screen is built from the intent that launch started. chooseLayout picks a layout in the screen's
 * dialog and pulls out the export request that results. The test then runs the service's
 * onHandleIntent by reflection on the test thread and idles the main looper so the outcome reaches
 * the screen, which starts a mail chooser. CardStoreRule supplies the app and store for each test.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Looper;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.sevices.ExportCsvService;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The CSV export screen as the settings start it: the chosen layout is exported and handed to a
 * mail app as an attachment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class ExportToCsvActivityTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void chosenLayoutIsAttachedToAMail() throws Exception {
        // Gives the export one card to write.
        store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", null, 0, 0);
        ExportCsvService service = Robolectric.buildService(ExportCsvService.class).create().get();
        // Registers the service's binder for its component name, so the screen's bind to
        // ExportCsvService connects to this instance.
        shadowOf(store.app).setComponentNameAndServiceForBindService(
                new ComponentName(store.app, ExportCsvService.class), service.onBind(null));
        android.app.Activity settings = Robolectric.setupActivity(android.app.Activity.class);
        ExportToCsvActivity.launch(settings);
        ExportToCsvActivity screen = Robolectric.buildActivity(ExportToCsvActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        Intent intent = chooseLayout(screen, 0);
        // onHandleIntent is invoked by reflection and runs synchronously, so the export is done
        // before the looper is idled.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // Lets the work posted back to the main thread reach the screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachment);
        assertEquals("com.mitavik.mobile.bcr.provider", attachment.getAuthority());
        // The attachment's file name ends with the layout's name: item 0 gives "Google
        // Contacts.csv" here, and item 1 gives "Outlook.csv" in the next test.
        assertTrue(attachment.getLastPathSegment().endsWith("Google Contacts.csv"));
    }

    @Test
    public void outlookLayoutChosenBeforeARotationIsStillMailed() throws Exception {
        store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", null, 0, 0);
        // the one-time note on UTF-8 in Outlook was shown on an earlier export
        PreferenceUtils.setValue(store.app, store.app.getString(R.string.key_is_first_alert_about_utf8_in_csv), false);
        ExportCsvService service = Robolectric.buildService(ExportCsvService.class).create().get();
        shadowOf(store.app).setComponentNameAndServiceForBindService(
                new ComponentName(store.app, ExportCsvService.class), service.onBind(null));
        android.app.Activity settings = Robolectric.setupActivity(android.app.Activity.class);
        ExportToCsvActivity.launch(settings);
        // The controller is kept so that the screen can be recreated later.
        ActivityController<ExportToCsvActivity> controller = Robolectric.buildActivity(
                ExportToCsvActivity.class, shadowOf(settings).getNextStartedActivity()).setup();

        Intent intent = chooseLayout(controller.get(), 1);

        // the device is rotated while the export runs; its result reaches the new screen
        ExportToCsvActivity screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The request's pending-result extra is replaced with one created by the recreated screen,
        // using request code 100 and FLAG_ONE_SHOT.
        intent.putExtra("com.mitavik.mobile.bcr.PENDING_RESULT",
                screen.createPendingResult(100, new Intent(), PendingIntent.FLAG_ONE_SHOT));
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = null;
        // Drains every started activity and keeps the last chooser, since other activities may
        // have been started before it.
        for (Intent started = shadowOf(screen).getNextStartedActivity(); started != null;
                started = shadowOf(screen).getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser = started;
            }
        }
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment().endsWith("Outlook.csv"));
    }

    /**
     * Picks the layout at {@code item} in the screen's layout dialog; returns the export intent
     * this starts the service with (the first started service intent with an action or extras).
     */
    private Intent chooseLayout(ExportToCsvActivity screen, int item) {
        // Lets the layout dialog fragment be shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog layouts = (AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("DIALOG_EXPORT_TYPE")).getDialog();
        // Clicking a row of the layout list is what starts the export request.
        shadowOf(layouts).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Skips started services that have neither an action nor extras; if none qualifies,
        // getNextStartedService returns null and the test ends with an exception.
        do {
            intent = shadowOf(store.app).getNextStartedService();
        } while (intent.getAction() == null && intent.getExtras() == null);
        return intent;
    }
}
