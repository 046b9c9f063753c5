/*
 * Tests that SaveContactsProgressActivity, started for a result from a bare Activity with card ids
 * from CardStore, hands the save to SaveContactService and returns RESULT_OK once the cards are in
 * the phone contacts. The service is never run by Robolectric on its own: each test takes the
 * recorded service intent and calls onHandleIntent on the test thread, then idles the main looper
 * so the activity sees the outcome. Inserts land in DeviceContactsProvider, whose tables and rows
 * lists are read back in the order they were written. A second test recreates the activity while a
 * save is outstanding and checks that no further service start is recorded. CardStore is opened
 * before and closed after each test, so CardStore.card and CardStore.save may only be used between
 * those two steps.
 */
package com.mitavik.mobile.bcr.sevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.testing.DeviceContactsProvider;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;
import com.mitavik.mobile.bcr.ui.activity.SaveContactsProgressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class SaveContactsProgressActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // CardStore.save in the tests needs the store opened here, and tearDown closes it after
        // each test.
        CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void aCardIsSavedIntoThePhoneContactsUnderTheChosenAccount() throws Exception {
        // Registered under the real contacts authority, so the service's inserts reach this
        // provider and are recorded in its parallel tables and rows lists.
        DeviceContactsProvider contacts = Robolectric.setupContentProvider(DeviceContactsProvider.class,
                ContactsContract.AUTHORITY);
        ArrayList<Bundle> card = CardStore.card("Ann", "Lee", "Acme", "555 0100");
        // The returned id is what goes into the string array handed to startForResult.
        String id = CardStore.save(app, card, null);
        // the card list runs only once the user has granted the storage permission
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain Activity acts as the caller, so that the intent it starts for a result can be
        // captured instead of launched.
        Activity cardList = Robolectric.setupActivity(Activity.class);

        // as the card list saves its selected cards after the account picker
        SaveContactsProgressActivity.startForResult(cardList, new String[]{id},
                AccountData.createSearchAccount("com.example.mail", "ann@example.com"), 9);
        // Robolectric only records the start; the progress activity is built below from this
        // captured intent.
        ShadowActivity.IntentForResult started = shadowOf(cardList).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        SaveContactsProgressActivity progress = Robolectric.buildActivity(SaveContactsProgressActivity.class,
                started.intent).setup().get();
        // Setting up the progress activity is what started the service; the recorded intent is
        // taken from the application shadow.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // onHandleIntent runs synchronously here, so every insert has already happened before the
        // main looper is idled to deliver whatever the service posts back.
        Robolectric.buildService(SaveContactService.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(progress.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        // The raw contact must be inserted first, because the data rows after it belong to that
        // raw contact.
        assertEquals("raw_contacts", contacts.tables.get(0));
        assertEquals("com.example.mail", contacts.rows.get(0).getAsString(RawContacts.ACCOUNT_TYPE));
        assertEquals("ann@example.com", contacts.rows.get(0).getAsString(RawContacts.ACCOUNT_NAME));
        // One raw_contacts row plus one data row per bundle: a card of n bundles gives n + 1
        // recorded inserts.
        assertEquals(1 + card.size(), contacts.rows.size());
        boolean phoneFound = false;
        // The loop starts at 1 to skip the raw contact row, and it accepts the phone row at any
        // position among the data rows.
        for (int i = 1; i < contacts.rows.size(); i++) {
            ContentValues row = contacts.rows.get(i);
            assertEquals("data", contacts.tables.get(i));
            phoneFound |= Phone.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))
                    && "555 0100".equals(row.getAsString(Phone.NUMBER));
        }
        assertTrue(phoneFound);
    }

    @Test
    public void aRotationWhileASaveIsPendingStartsNoSecondSave() throws Exception {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        String first = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        String second = CardStore.save(app, CardStore.card("Bob", "Brown", "Acme", "555 0101"), null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity cardList = Robolectric.setupActivity(Activity.class);
        // A null account is passed here; only the number of service starts is checked in this
        // test.
        SaveContactsProgressActivity.startForResult(cardList, new String[]{first, second}, null, 9);
        Intent started = shadowOf(cardList).getNextStartedActivityForResult().intent;
        ActivityController<SaveContactsProgressActivity> progress =
                Robolectric.buildActivity(SaveContactsProgressActivity.class, started).setup();
        // Taking the first start off the recorded queue means the check after recreate sees only
        // starts made by the recreated activity.
        assertNotNull(shadowOf(app).getNextStartedService());

        // the first card's save is still running when the screen is rotated
        progress.recreate();

        // getNextStartedService gives null when nothing further was recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
