/*
 * Runs SaveContactService in two ways, with the Caller activity receiving the result. One saves an
 * edited card and its image into the app's store, and the other copies a stored card into the
 * device contacts. Both start the service from caller. runStartedService then handles the queued
 * intent on the test thread and idles the main looper, so the result has reached Caller before the
 * checks. The card store is opened before each test and closed after it.
 */
package com.mitavik.mobile.bcr.sevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.testing.DeviceContactsProvider;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;
import com.mitavik.mobile.bcr.testing.StartedServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class SaveContactServiceTest {

    private Application app;
    /**
     * Reads the saved card's name, group and image back by id.
     */
    private DatabaseManager manager;
    private Caller caller;

    /**
     * Keeps the last result, as the screens that start a save read it.
     */
    public static class Caller extends Activity {
        /**
         * Holds only the latest result, and each call overwrites all three values.
         */
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = CardStore.open(app);
        // setupActivity takes caller through create, start and resume before any save is started
        // from it.
        caller = Robolectric.setupActivity(Caller.class);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void editorSaveStoresTheCardAndReturnsItsId() throws Exception {
        File photo = new File(app.getCacheDir(), "card.jpg");
        // A plain white 400x240 JPEG is enough to stand as the card's image.
        Bitmap image = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        FileOutputStream out = new FileOutputStream(photo);
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        SaveContactService.start(caller, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null, "Clients",
                Uri.fromFile(photo), null, null, 4, 0, 0, 0);
        runStartedService();

        // The 4 passed to start comes back as the request code.
        assertEquals(4, caller.requestCode);
        assertEquals(1, caller.resultCode);
        // The id of the new card in the store, used for every read-back below.
        String id = caller.data.getStringExtra("com.mitavik.mobile.bcr.KEY_RESULT_CONTACT_ID");
        assertEquals("Ann Lee", manager.getContactFullName(id));
        assertEquals("Clients", manager.getContactGroupName(id));
        // the card's image is stored, and read back through the provider's photo file
        assertNotNull(BitmapFactory.decodeByteArray(manager.getContactImageData(id), 0,
                manager.getContactImageData(id).length));
        assertNotNull(manager.getContactPreviewData(id));
    }

    @Test
    public void phoneContactsSaveWritesARawContactWithTheCardsRows() throws Exception {
        // Registered under the contacts authority, it records each insert as a table name and a
        // row, in two lists kept in the same order.
        DeviceContactsProvider contacts = Robolectric.setupContentProvider(DeviceContactsProvider.class,
                ContactsContract.AUTHORITY);
        ArrayList<Bundle> card = CardStore.card("Ann", "Lee", "Acme", "555 0100");
        // The card must be in the store first, since this save takes it by id.
        String id = CardStore.save(app, card, "Clients");

        SaveContactService.save(caller, id, null, 6);
        runStartedService();

        assertEquals(1, caller.resultCode);
        // One raw contact row, then one data row per row of the card.
        assertEquals(1 + card.size(), contacts.rows.size());
        assertEquals("raw_contacts", contacts.tables.get(0));
        // The raw contact is inserted with no account type.
        assertNull(contacts.rows.get(0).getAsString(RawContacts.ACCOUNT_TYPE));
        for (int i = 1; i < contacts.rows.size(); i++) {
            ContentValues row = contacts.rows.get(i);
            assertEquals("data", contacts.tables.get(i));
            // Every data row points at raw contact 1, the one inserted first.
            assertEquals(Long.valueOf(1), row.getAsLong("raw_contact_id"));
            // Data rows follow the card's rows in order, one MIME type each.
            assertEquals(card.get(i - 1).getString("mimetype"), row.getAsString("mimetype"));
        }
        // The first data row is the name, carrying the display name built from the given and
        // family names.
        assertEquals("Ann Lee", contacts.rows.get(1).getAsString(StructuredName.DISPLAY_NAME));
    }

    private void runStartedService() {
        // Takes the queued intent for SaveContactService.
        Intent intent = StartedServices.next(app, SaveContactService.class);
        SaveContactService service = Robolectric.buildService(SaveContactService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Runs what is queued on the main looper, so the result reaches Caller.onActivityResult
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
