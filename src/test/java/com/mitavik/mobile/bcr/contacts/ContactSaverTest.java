/*
 * Checks one card's trip through the card store, run under Robolectric. setUp has CardStore.open
 * build an empty store and tearDown has CardStore.close delete it, so the single saved card is the
 * only row. The card is saved with ContactSaver. It must then show in the date-sorted list cursor,
 * be found by part of its company name, keep its group, and give back its data rows in the order
 * they were given.
 */
package com.mitavik.mobile.bcr.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.enums.SortMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactSaverTest {

    private Application app;
    private DatabaseManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void savedRecognitionRowsAreListedFoundAndReadBack() throws Exception {
        // The six rows come in the order name, organization, phone, email, website, address. The
        // loop at the end compares MIME types index by index, so it needs getContactData to return
        // the rows in this same order.
        ArrayList<Bundle> rows = CardStore.card("Ann", "Lee", "Acme Tools", "+1 (555) 010-20");
        String id = CardStore.save(app, rows, "Clients");

        Cursor all = manager.getContactsCursorLoader(null, null, SortMode.DATE).loadInBackground();
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals(id, all.getString(all.getColumnIndexOrThrow("_id")));
        assertEquals("Ann Lee", all.getString(all.getColumnIndexOrThrow("display_name")));
        assertEquals("Acme Tools", all.getString(all.getColumnIndexOrThrow("organization_company")));
        all.close();

        // The lower-case fragment "acm" finds the card through its company "Acme Tools". "smith"
        // appears in no row of the card, so it gives an empty cursor.
        Cursor found = manager.getContactsCursorLoader(null, "acm", null).loadInBackground();
        assertEquals(1, found.getCount());
        found.close();
        assertEquals(0, count(manager.getContactsCursorLoader(null, "smith", null).loadInBackground()));

        assertEquals("Clients", manager.getContactGroupName(id));
        ArrayList<Bundle> data = manager.getContactData(id, true);
        assertEquals(rows.size(), data.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).getString(Data.MIMETYPE), data.get(i).getString(Data.MIMETYPE));
        }
    }

    /**
     * Reads the count and closes the cursor in the finally block, so an assertion written on one
     * line leaves no cursor open.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
