/*
 * Exports stored cards to CSV through ExportCsvService in the Google Contacts and Outlook layouts.
 * The file is read back through the share URI, and each line after the header becomes a map from
 * column name to value. run starts the service from the rule's context, handles the queued intent
 * on the test thread and returns the result the rule captured. export adds the file reading on top
 * of run. An empty store gives a result with no CSV path.
 */
package com.mitavik.mobile.bcr.sevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.share.SharingFileProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CSV export as ExportToCsvActivity starts it, and the file as its mail attachment reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportCsvServiceTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void googleContactsLayout() throws Exception {
        store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", null, 0, 0);
        store.saveCard("Bob", "Brown", "+1 555 0199", "Suppliers", null, 0, 0);

        // The checks below expect rows in the order the cards were saved, Ann before Bob.
        List<Map<String, String>> rows = export(ExportCsvService.ExportType.GOOGLE_CONTACTS);

        assertEquals(2, rows.size());
        Map<String, String> ann = rows.get(0);
        assertEquals("Ann Smith", ann.get("Name"));
        assertEquals("Ann", ann.get("Given Name"));
        assertEquals("Smith", ann.get("Family Name"));
        // The phone given to saveCard comes out as the Mobile type.
        assertEquals("Mobile", ann.get("Phone 1 - Type"));
        assertEquals("+1 555 0100", ann.get("Phone 1 - Value"));
        assertEquals("Clients", ann.get("Group Membership"));
        assertEquals("Suppliers", rows.get(1).get("Group Membership"));
    }

    @Test
    public void googleContactsAddressAndWebsiteCarryTheirTypes() throws Exception {
        // The rows are changed in place before saving, so the export sees the home address with
        // its city removed and the blog website type.
        ArrayList<Bundle> card = CardStore.card("Ann", "Smith", "Acme", "+1 555 0100");
        for (Bundle row : card) {
            if (StructuredPostal.CONTENT_ITEM_TYPE.equals(row.getString(Data.MIMETYPE))) {
                row.putInt(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                // street alone: the formatted address then holds no comma for the plain split
                row.remove(StructuredPostal.CITY);
            } else if (Website.CONTENT_ITEM_TYPE.equals(row.getString(Data.MIMETYPE))) {
                row.putInt(Website.TYPE, Website.TYPE_BLOG);
            }
        }
        CardStore.save(store.app, card, "Clients");

        Map<String, String> ann = export(ExportCsvService.ExportType.GOOGLE_CONTACTS).get(0);

        assertEquals("Home", ann.get("Address 1 - Type"));
        // With the city removed, the formatted address holds only the street.
        assertEquals("1 Main Street", ann.get("Address 1 - Formatted"));
        assertEquals("Blog", ann.get("Website 1 - Type"));
    }

    @Test
    public void outlookLayout() throws Exception {
        store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", null, 0, 0);

        Map<String, String> ann = export(ExportCsvService.ExportType.OUTLOOK).get(0);

        assertEquals("Ann", ann.get("First Name"));
        assertEquals("Smith", ann.get("Last Name"));
        assertEquals("+1 555 0100", ann.get("Mobile Phone"));
        // The column is present but empty, since the split keeps empty fields.
        assertEquals("", ann.get("Business Phone"));
        assertEquals("Clients", ann.get("Categories"));
    }

    @Test
    public void emptyCardHolderGivesNoFile() {
        Intent result = run(ExportCsvService.ExportType.OUTLOOK);
        // With no cards, the result carries no path.
        assertNull(result.getStringExtra("com.mitavik.mobile.bcr.PATH_TO_CSV"));
    }

    private Intent run(ExportCsvService.ExportType type) {
        ExportCsvService.startExport(store.app.getApplicationContext(), store.pendingResult(), type);
        Intent intent = shadowOf(store.app).getNextStartedService();
        ExportCsvService service = Robolectric.buildService(ExportCsvService.class, intent).create().get();
        service.onHandleIntent(intent);
        Intent result = store.lastResult();
        assertNotNull(result);
        // Every run must end without an exception extra.
        assertNull(result.getSerializableExtra("com.mitavik.mobile.bcr.EXCEPTION"));
        return result;
    }

    /** Exports, then reads the file through the URI the mail gets, one map per card. */
    private List<Map<String, String>> export(ExportCsvService.ExportType type) throws Exception {
        Intent result = run(type);
        // The default is true, so the check fails both when the extra is missing and when it is
        // set.
        assertFalse(result.getBooleanExtra(
                "com.mitavik.mobile.bcr.EXTRA_RESULT_CARDS_SHOW_MAX_CARDS_IN_CSV_ALERT", true));
        // The file is read through the same URI the mail attachment gets, not by its path.
        Uri uri = SharingFileProvider.getShareUri(new File(result.getStringExtra("com.mitavik.mobile.bcr.PATH_TO_CSV")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = store.app.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1 at its end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // The fields here hold no comma, quote or line break, so a plain split reads them.
        String[] lines = new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\r\n");
        // A limit of -1 keeps trailing empty fields. "a,," gives three fields, not one.
        List<String> header = Arrays.asList(lines[0].split(",", -1));
        List<Map<String, String>> rows = new java.util.ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].split(",", -1);
            // Every card line must have as many fields as the header, or the column mapping would
            // shift.
            assertEquals(header.size(), fields.length);
            Map<String, String> row = new HashMap<>();
            for (int c = 0; c < fields.length; c++) {
                row.put(header.get(c), fields[c]);
            }
            rows.add(row);
        }
        return rows;
    }
}
