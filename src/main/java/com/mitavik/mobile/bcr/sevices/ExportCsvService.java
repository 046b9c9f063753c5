/*
 * Exports the card holder to CSV on a background queue: startExport packs a PendingIntent and an
 * ExportType into a service intent, and onHandleIntent reads the non-deleted contact ids, loads
 * each contact's data rows and group into a Card, and writes them with the Google Contacts or the
 * Outlook writer. Both writers build each record as a list of strings and hand it to writeLine,
 * which does the CSV quoting. The outcome goes back through ServiceHelper.sendResult, as RESULT_OK
 * with the path and the size flag or as RESULT_CANCELED carrying the thrown exception.
 */
package com.mitavik.mobile.bcr.sevices;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes every card of the card holder (deleted ones left out) into one CSV file in the layout a
 * mail recipient imports into Google Contacts or Outlook, then reports the file's path through
 * the pending result. An empty card holder reports no path. One export per intent, on the
 * IntentService's worker thread.
 */
public class ExportCsvService extends IntentService {

    private static final String TAG = "ExportCsvService";

    /**
     * The first two keys travel in the start intent, the last three in the result intent sent to
     * the pending result; the receiver has to use the same strings.
     */
    private static final String EXTRA_PENDING_RESULT = "com.mitavik.mobile.bcr.PENDING_RESULT";
    private static final String EXTRA_EXPORT_TYPE = "com.mitavik.mobile.bcr.EXPORT_TYPE";
    private static final String EXTRA_PATH_TO_CSV = "com.mitavik.mobile.bcr.PATH_TO_CSV";
    private static final String EXTRA_SHOW_MAX_CARDS_ALERT =
            "com.mitavik.mobile.bcr.EXTRA_RESULT_CARDS_SHOW_MAX_CARDS_IN_CSV_ALERT";
    private static final String EXTRA_EXCEPTION = "com.mitavik.mobile.bcr.EXCEPTION";

    /**
     * Google Contacts imports at most this many contacts from one file.
     */
    private static final int MAX_CARDS_IN_CSV = 3000;

    /**
     * Selects the file name and the column layout; only OUTLOOK gives the Outlook layout, and any
     * other value, null included, gives the Google Contacts one.
     */
    public enum ExportType {
        GOOGLE_CONTACTS,
        OUTLOOK
    }

    /**
     * Handed to the bound export screen, which releases it when it stops.
     */
    public class ExportBinder extends Binder {
        private ExportCsvService service = ExportCsvService.this;

        /**
         * Sets the binder's reference to the service to null, so whoever still holds the binder no
         * longer reaches the service through it.
         */
        public void release() {
            service = null;
        }
    }

    /**
     * A single binder created with the service; onBind hands the same instance to every client.
     */
    private final IBinder binder = new ExportBinder();

    public ExportCsvService() {
        super(TAG);
    }

    /**
     * IntentService runs queued intents one at a time on its worker thread, so two calls give two
     * exports in order, the second replacing a file of the same type.
     */
    public static void startExport(Context context, PendingIntent pendingResult, ExportType exportType) {
        Intent intent = new Intent(context, ExportCsvService.class)
                .putExtra(EXTRA_PENDING_RESULT, pendingResult)
                .putExtra(EXTRA_EXPORT_TYPE, exportType);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PendingIntent pendingResult = intent.getParcelableExtra(EXTRA_PENDING_RESULT);
        ExportType exportType = (ExportType) intent.getSerializableExtra(EXTRA_EXPORT_TYPE);
        // Any Exception from the query, the loading or the file writing lands in the catch, so the
        // caller is answered either way, with the exception itself in the result extras.
        try {
            List<String> contactIds = getContactIds();
            Intent data = new Intent();
            // With no cards no file is written and data stays without extras, yet the result is
            // still RESULT_OK.
            if (!contactIds.isEmpty()) {
                File csvFile = export(contactIds, exportType);
                data.putExtra(EXTRA_PATH_TO_CSV, csvFile.getAbsolutePath());
                // All cards are written even past the limit; the flag only tells the receiver to
                // warn, e.g. 3001 cards give true and 3000 give false.
                data.putExtra(EXTRA_SHOW_MAX_CARDS_ALERT, contactIds.size() > MAX_CARDS_IN_CSV);
            }
            ServiceHelper.sendResult(this, pendingResult, Activity.RESULT_OK, data);
        } catch (Exception e) {
            Logger.w(TAG, e);
            ServiceHelper.sendResult(this, pendingResult, Activity.RESULT_CANCELED,
                    new Intent().putExtra(EXTRA_EXCEPTION, e));
        }
    }

    private List<String> getContactIds() {
        List<String> ids = new ArrayList<String>();
        // The selection binds is_delete to the string "0"; ordering by _id fixes the order of the
        // CSV records.
        Cursor cursor = getContentResolver().query(ContactsTable.getContentUri(this),
                new String[] { "_id" }, "is_delete = ?", new String[] { "0" }, "_id");
        try {
            // A null cursor counts as no rows, which leads to the empty result.
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so a failure while reading does not leave the cursor open.
            CloseableUtils.close(cursor);
        }
        return ids;
    }

    private File export(List<String> contactIds, ExportType exportType) throws Exception {
        // All cards are loaded before the file is opened, so a failure while loading writes
        // nothing to disk.
        DatabaseManager manager = DatabaseManager.getInstance();
        List<Card> cards = new ArrayList<Card>();
        for (String id : contactIds) {
            cards.add(new Card(manager.getContactData(id, true), manager.getContactGroupName(id)));
        }

        // The directory must exist first because FileOutputStream does not create parent
        // directories; the fixed name per type means each export truncates and replaces the
        // previous file of that type.
        PathUtils.createEmailFilesDir();
        File file = new File(PathUtils.getEmailFilesPath(),
                exportType == ExportType.OUTLOOK ? "BCR Outlook.csv" : "BCR Google Contacts.csv");
        // Explicit UTF-8 keeps non-ASCII names independent of the platform's default charset.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            if (exportType == ExportType.OUTLOOK) {
                writeOutlook(writer, cards);
            } else {
                writeGoogleContacts(writer, cards);
            }
        } finally {
            // Closing in finally also flushes the text OutputStreamWriter still buffers; without
            // it the file could end up incomplete.
            CloseableUtils.close(writer);
        }
        return file;
    }

    /**
     * Google Contacts: one numbered group of columns per phone, e-mail, address and website, as
     * many as the card with the most of them needs.
     */
    private static void writeGoogleContacts(Writer writer, List<Card> cards) throws IOException {
        // Counts start at 1 so each repeated group gets at least one block of columns even when no
        // card has such a row; cards with 2 and 3 e-mails give 3 e-mail blocks.
        int emails = 1, phones = 1, addresses = 1, websites = 1;
        for (Card card : cards) {
            emails = Math.max(emails, card.rows(Email.CONTENT_ITEM_TYPE).size());
            phones = Math.max(phones, card.rows(Phone.CONTENT_ITEM_TYPE).size());
            addresses = Math.max(addresses, card.rows(StructuredPostal.CONTENT_ITEM_TYPE).size());
            websites = Math.max(websites, card.rows(Website.CONTENT_ITEM_TYPE).size());
        }

        // The header has 6 + 2·emails + 2·phones + 7·addresses + 3 + 2·websites columns, 22 when
        // every count is 1, and each record below must produce its fields in the same order and
        // number.
        List<String> header = new ArrayList<String>(Arrays.asList("Name", "Given Name",
                "Additional Name", "Family Name", "Notes", "Group Membership"));
        for (int i = 1; i <= emails; i++) {
            header.addAll(Arrays.asList("E-mail " + i + " - Type", "E-mail " + i + " - Value"));
        }
        for (int i = 1; i <= phones; i++) {
            header.addAll(Arrays.asList("Phone " + i + " - Type", "Phone " + i + " - Value"));
        }
        for (int i = 1; i <= addresses; i++) {
            String a = "Address " + i + " - ";
            header.addAll(Arrays.asList(a + "Type", a + "Formatted", a + "Street", a + "City",
                    a + "Region", a + "Postal Code", a + "Country"));
        }
        header.addAll(Arrays.asList("Organization 1 - Name", "Organization 1 - Title",
                "Organization 1 - Department"));
        for (int i = 1; i <= websites; i++) {
            header.addAll(Arrays.asList("Website " + i + " - Type", "Website " + i + " - Value"));
        }
        writeLine(writer, header);

        // Cards with fewer rows than the maximum are padded with empty strings, so every record
        // keeps the header's column count.
        for (Card card : cards) {
            // Only the first name row and the first organization row of a card are exported.
            Bundle name = card.first(StructuredName.CONTENT_ITEM_TYPE);
            Bundle organization = card.first(Organization.CONTENT_ITEM_TYPE);
            List<String> line = new ArrayList<String>(Arrays.asList(card.displayName(),
                    value(name, StructuredName.GIVEN_NAME), value(name, StructuredName.MIDDLE_NAME),
                    value(name, StructuredName.FAMILY_NAME), card.notes(), card.group));
            List<Bundle> rows = card.rows(Email.CONTENT_ITEM_TYPE);
            for (int i = 0; i < emails; i++) {
                // Past the card's own rows the row is null; the type helpers call row.get
                // directly, so they are reached only for a non-null row, while value copes with
                // null itself.
                Bundle row = i < rows.size() ? rows.get(i) : null;
                line.addAll(Arrays.asList(row == null ? "" : homeWorkOrOtherType(row), value(row, Email.ADDRESS)));
            }
            rows = card.rows(Phone.CONTENT_ITEM_TYPE);
            for (int i = 0; i < phones; i++) {
                Bundle row = i < rows.size() ? rows.get(i) : null;
                line.addAll(Arrays.asList(row == null ? "" : phoneType(row), value(row, Phone.NUMBER)));
            }
            rows = card.rows(StructuredPostal.CONTENT_ITEM_TYPE);
            for (int i = 0; i < addresses; i++) {
                Bundle row = i < rows.size() ? rows.get(i) : null;
                // An address block is seven fields: the type, the full address built by
                // DataConverter, then street, city, region, postal code and country.
                line.addAll(Arrays.asList(row == null ? "" : homeWorkOrOtherType(row),
                        row == null ? "" : DataConverter.getFullAddress(row), value(row, StructuredPostal.STREET),
                        value(row, StructuredPostal.CITY), value(row, StructuredPostal.REGION),
                        value(row, StructuredPostal.POSTCODE), value(row, StructuredPostal.COUNTRY)));
            }
            line.addAll(Arrays.asList(value(organization, Organization.COMPANY),
                    value(organization, Organization.TITLE), value(organization, Organization.DEPARTMENT)));
            rows = card.rows(Website.CONTENT_ITEM_TYPE);
            for (int i = 0; i < websites; i++) {
                Bundle row = i < rows.size() ? rows.get(i) : null;
                line.addAll(Arrays.asList(row == null ? "" : websiteType(row), value(row, Website.URL)));
            }
            writeLine(writer, line);
        }
    }

    /**
     * Outlook: fixed columns; the first address is the business address, and each phone goes to
     * the first column of its kind (work and other kinds to Business Phone).
     */
    private static void writeOutlook(Writer writer, List<Card> cards) throws IOException {
        // Twenty fixed columns; the field list written at the end of the loop must keep this
        // order.
        writeLine(writer, Arrays.asList("First Name", "Middle Name", "Last Name", "Title", "Company",
                "Department", "Job Title", "Business Street", "Business City", "Business State",
                "Business Postal Code", "Business Country", "Business Phone", "Mobile Phone",
                "Business Fax", "Home Phone", "E-mail Address", "Web Page", "Notes", "Categories"));
        for (Card card : cards) {
            Bundle name = card.first(StructuredName.CONTENT_ITEM_TYPE);
            Bundle organization = card.first(Organization.CONTENT_ITEM_TYPE);
            Bundle address = card.first(StructuredPostal.CONTENT_ITEM_TYPE);
            String business = "", mobile = "", fax = "", home = "";
            // Each number fills only the first empty column of its kind and later numbers of that
            // kind are dropped: two mobiles put the first in Mobile Phone and lose the second,
            // while a work, main or custom number goes to Business Phone.
            for (Bundle phone : card.rows(Phone.CONTENT_ITEM_TYPE)) {
                String number = value(phone, Phone.NUMBER);
                switch (type(phone, Phone.TYPE)) {
                    case Phone.TYPE_MOBILE:
                    case Phone.TYPE_WORK_MOBILE:
                        mobile = mobile.isEmpty() ? number : mobile;
                        break;
                    case Phone.TYPE_FAX_WORK:
                    case Phone.TYPE_FAX_HOME:
                    case Phone.TYPE_OTHER_FAX:
                        fax = fax.isEmpty() ? number : fax;
                        break;
                    case Phone.TYPE_HOME:
                        home = home.isEmpty() ? number : home;
                        break;
                    default:
                        business = business.isEmpty() ? number : business;
                }
            }
            // Outlook's Title column gets the name prefix and Job Title the organization title;
            // only the first address, e-mail and website of the card are used.
            writeLine(writer, Arrays.asList(value(name, StructuredName.GIVEN_NAME),
                    value(name, StructuredName.MIDDLE_NAME), value(name, StructuredName.FAMILY_NAME),
                    value(name, StructuredName.PREFIX), value(organization, Organization.COMPANY),
                    value(organization, Organization.DEPARTMENT), value(organization, Organization.TITLE),
                    value(address, StructuredPostal.STREET), value(address, StructuredPostal.CITY),
                    value(address, StructuredPostal.REGION), value(address, StructuredPostal.POSTCODE),
                    value(address, StructuredPostal.COUNTRY), business, mobile, fax, home,
                    value(card.first(Email.CONTENT_ITEM_TYPE), Email.ADDRESS),
                    value(card.first(Website.CONTENT_ITEM_TYPE), Website.URL), card.notes(), card.group));
        }
    }

    /**
     * Kinds not listed, such as TYPE_WORK or TYPE_PAGER, become "Work"; a row without a type reads
     * as 0, which is TYPE_CUSTOM, so its label, or "" without one, is written.
     */
    private static String phoneType(Bundle row) {
        switch (type(row, Phone.TYPE)) {
            case Phone.TYPE_HOME:
                return "Home";
            case Phone.TYPE_MOBILE:
            case Phone.TYPE_WORK_MOBILE:
                return "Mobile";
            case Phone.TYPE_FAX_WORK:
            case Phone.TYPE_OTHER_FAX:
                return "Work Fax";
            case Phone.TYPE_FAX_HOME:
                return "Home Fax";
            case Phone.TYPE_MAIN:
            case Phone.TYPE_COMPANY_MAIN:
                return "Main";
            case Phone.TYPE_OTHER:
                return "Other";
            case Phone.TYPE_CUSTOM:
                return value(row, Phone.LABEL);
            default:
                return "Work";
        }
    }

    /**
     * The type of an e-mail or an address row: both keep it in the same columns (Email.TYPE and
     * LABEL are StructuredPostal's), with the same home, work, other and custom values.
     */
    private static String homeWorkOrOtherType(Bundle row) {
        switch (type(row, Email.TYPE)) {
            case Email.TYPE_HOME:
                return "Home";
            case Email.TYPE_OTHER:
                return "Other";
            case Email.TYPE_CUSTOM:
                return value(row, Email.LABEL);
            default:
                return "Work";
        }
    }

    /**
     * Unlisted kinds, here TYPE_WORK, fall to "Work", and a missing type reads as 0, TYPE_CUSTOM,
     * so the label is written.
     */
    private static String websiteType(Bundle row) {
        switch (type(row, Website.TYPE)) {
            case Website.TYPE_HOMEPAGE:
                return "Home Page";
            case Website.TYPE_BLOG:
                return "Blog";
            case Website.TYPE_PROFILE:
                return "Profile";
            case Website.TYPE_HOME:
                return "Home";
            case Website.TYPE_FTP:
                return "FTP";
            case Website.TYPE_OTHER:
                return "Other";
            case Website.TYPE_CUSTOM:
                return value(row, Website.LABEL);
            default:
                return "Work";
        }
    }

    /**
     * Bundle values may be Integer or text; text such as "2" is parsed to 2, and a missing or
     * non-numeric value gives 0.
     */
    private static int type(Bundle row, String key) {
        Object type = row.get(key);
        if (type instanceof Integer) {
            return (Integer) type;
        }
        try {
            return type == null ? 0 : Integer.parseInt(type.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null row or a missing key gives "", and non-string values go through toString, so every
     * column receives a non-null string.
     */
    private static String value(Bundle row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * One CSV record: a field with a comma, quote or line break is quoted, its quotes doubled.
     */
    private static void writeLine(Writer writer, List<String> fields) throws IOException {
        // A null field is written empty; for example a"b,c becomes "a""b,c" while abc stays abc.
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i) == null ? "" : fields.get(i);
            if (i > 0) {
                line.append(',');
            }
            if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0
                    || field.indexOf('\r') >= 0) {
                line.append('"').append(field.replace("\"", "\"\"")).append('"');
            } else {
                line.append(field);
            }
        }
        // Every record, the header and the last line included, ends with CRLF.
        writer.write(line.append("\r\n").toString());
    }

    /**
     * A card's data rows (one Bundle per row, keyed as Android's Data table) and its group.
     */
    private static class Card {
        /**
         * The rows are kept as loaded; rows and first filter them again by Data.MIMETYPE on each
         * call.
         */
        final List<Bundle> data;
        final String group;

        Card(List<Bundle> data, String group) {
            this.data = data;
            // A null group becomes "", so the group column never holds null.
            this.group = group == null ? "" : group;
        }

        /**
         * Keeps the loaded order, so first returns the earliest row of that type, or null when
         * there is none.
         */
        List<Bundle> rows(String mimeType) {
            List<Bundle> rows = new ArrayList<Bundle>();
            for (Bundle row : data) {
                if (mimeType.equals(row.getString(Data.MIMETYPE))) {
                    rows.add(row);
                }
            }
            return rows;
        }

        Bundle first(String mimeType) {
            List<Bundle> rows = rows(mimeType);
            return rows.isEmpty() ? null : rows.get(0);
        }

        /**
         * Uses the display name when present, else joins given, middle and family names with
         * single spaces, skipping empty parts: Ann, "", Lee gives "Ann Lee"; a card without a name
         * row gives "".
         */
        String displayName() {
            Bundle name = first(StructuredName.CONTENT_ITEM_TYPE);
            String displayName = value(name, StructuredName.DISPLAY_NAME);
            if (!displayName.isEmpty()) {
                return displayName;
            }
            StringBuilder joined = new StringBuilder();
            for (String part : new String[] { value(name, StructuredName.GIVEN_NAME),
                    value(name, StructuredName.MIDDLE_NAME), value(name, StructuredName.FAMILY_NAME) }) {
                if (!part.isEmpty()) {
                    joined.append(joined.length() == 0 ? "" : " ").append(part);
                }
            }
            return joined.toString();
        }

        /**
         * Only the first note row is exported; a card without a note gives "".
         */
        String notes() {
            return value(first(Note.CONTENT_ITEM_TYPE), Note.NOTE);
        }
    }
}
