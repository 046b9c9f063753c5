/*
 * Runs vCard export and import end to end on the CardStoreRule store. The round-trip test saves
 * two cards, exports them from a bare starting activity, wipes the store, and imports the written
 * file through the file picker, checking names, group and place. The other two tests hand edited
 * text straight to VCardHelper.importAll. Robolectric starts no services, so bindableService
 * registers a VCardService for bindService, and runService feeds it the next started intent that
 * carries an action.
 */
package com.mitavik.mobile.bcr.vcard;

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
import android.widget.ListView;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GeoGroupItem;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The vCard export screen as the card list starts it, then the import screen into an empty card
 * store; VCardService runs as the system would run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class VCardScreensTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void exportedCardsComeBackThroughTheImportScreen() throws Exception {
        // the storage permission every screen checks (BCRCheckInitializedActivity)
        shadowOf(store.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // saveCard returns the new card's id; Bob gets no place name, so the place check after the
        // round trip is made on Ann only.
        String ann = store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", "Berlin", 52.52, 13.405);
        String bob = store.saveCard("Bob", "Brown", "+1 555 0199", "Suppliers", null, 0, 0);
        Activity list = Robolectric.setupActivity(Activity.class);
        VCardExportActivity.startExportForResult(list, new ArrayList<>(Arrays.asList(ann, bob)), 7, false);
        // Bound before the export screen is set up, so the screen's bindService reaches this
        // instance.
        VCardService service = bindableService();
        VCardExportActivity export = Robolectric.buildActivity(VCardExportActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();

        // The export waits on the DIALOG_START_EXPORT dialog; its positive button starts the
        // service intent that runService then handles.
        clickPositive(export, "DIALOG_START_EXPORT");
        runService(service);

        assertTrue(export.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        assertEquals(2, export.exportedCount);
        assertTrue(new File(export.vcardFilePath).length() > 0);

        // wipe empties the store, so whatever comes back can only come from the file; a fresh
        // service is bound for the import screen.
        store.wipe();
        service = bindableService();
        VCardImportActivity.launch(list);
        VCardImportActivity importer = Robolectric.buildActivity(VCardImportActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // This first run handles the intent the import screen starts while opening; the
        // DIALOG_SELECT_FILES picker is read after it and lists the one exported file.
        runService(service);
        AlertDialog picker = (AlertDialog) dialog(importer, "DIALOG_SELECT_FILES").getDialog();
        ListView files = (ListView) shadowOf(picker).getView();
        assertEquals(1, files.getCount());
        // performItemClick selects row 0; the positive button then starts the import, which the
        // second runService carries out.
        files.performItemClick(null, 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService(service);

        assertTrue(importer.isFinishing());
        assertEquals("2 cards imported", ShadowToast.getTextOfLatestToast());
        String annAgain = store.idOf("Ann Smith");
        assertEquals("Clients", DatabaseManager.getInstance().getContactGroupName(annAgain));
        assertEquals("Berlin", store.column(annAgain, "place_name"));
        assertNotNull(store.idOf("Bob Brown"));
    }

    @Test
    public void aLocationWithAWordForItsLatitudeDoesNotStopTheImport() throws Exception {
        // a card, then a location block as the export writes it, edited by hand
        importAll("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Smith;Ann;;;\r\nFN:Ann Smith\r\nEND:VCARD\r\n"
                + "BEGIN:LOCATION\r\nNAME:Berlin\r\nLATITUDE:north\r\nLONGITUDE:13.405\r\nEND:LOCATION\r\n");

        // The card and its one place still arrive; only the place's name and longitude are
        // checked, not the latitude.
        assertNotNull(store.idOf("Ann Smith"));
        List<GeoGroupItem> places = DatabaseManager.getInstance().getGeoGroupItems();
        assertEquals(1, places.size());
        assertEquals("Berlin", places.get(0).getName());
        assertEquals(13.405, places.get(0).getGeoLongitude(), 0);
    }

    @Test
    public void aCreationDateWithAColonInItsOffsetKeepsItsInstant() throws Exception {
        importAll("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Smith;Ann;;;\r\nFN:Ann Smith\r\n"
                + "X-BCR-CREATED:2015-03-07T14:05:09+03:00\r\nEND:VCARD\r\n");

        // 14:05:09 at +03:00 is 11:05:09 UTC, the value expected back, so the +03:00 offset is
        // applied despite the colon in it.
        assertEquals("2015-03-07 11:05:09",
                DatabaseManager.getInstance().getContactCreatingDate(store.idOf("Ann Smith")));
    }

    /** Imports the text as a .vcf file, as the import screen's service does. */
    private void importAll(String vcards) throws Exception {
        File file = new File(store.app.getCacheDir(), "edited.vcf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(vcards.getBytes("UTF-8"));
        out.close();
        VCardHelper.importAll(store.app, file.getPath(), new AtomicBoolean(false), null);
    }

    /** The service the next bindService reaches, as the system creates it. */
    private VCardService bindableService() {
        // create runs onCreate; onBind(null) gives the binder the shadow hands to the next
        // bindService naming this component.
        VCardService service = Robolectric.buildService(VCardService.class).create().get();
        shadowOf(store.app).setComponentNameAndServiceForBindService(
                new ComponentName(store.app, VCardService.class), service.onBind(null));
        return service;
    }

    /** Runs the intent the screen started on the service, then delivers its result. */
    private void runService(VCardService service) {
        // (Robolectric also lists the screens' bindService intents, which carry no action.)
        Intent intent;
        // Skips entries without an action; if the queue empties before an action intent appears,
        // assertNotNull fails the test instead of passing null on.
        do {
            intent = shadowOf(store.app).getNextStartedService();
            assertNotNull(intent);
        } while (intent.getAction() == null);
        // onHandleIntent runs on the test thread, so the work is done when it returns; idling then
        // delivers what it posted to the main thread.
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // DialogFragment.show commits its transaction later, so idling first lets the fragment be
        // found by its tag; the tag is also the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private static void clickPositive(Activity activity, String tag) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
