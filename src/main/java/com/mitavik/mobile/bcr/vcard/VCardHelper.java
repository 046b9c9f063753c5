/*
 * Moves contacts between the app database and vCard 3.0 files in both directions. On export it
 * opens a file writer, gathers each contact's fields, group, creation date, coordinates, geo group
 * and photo data from DatabaseManager, and hands them to a VCardComposer; exportAll then appends
 * one extension block that describes all groups and geo groups. On import it feeds the file to a
 * VCardParser_V30, whose entry constructor passes each parsed entry to a handler that saves it
 * through ContactSaver; if the parser throws a VCardException, a second line-based pass reads only
 * CATEGORY and LOCATION blocks and hands them to SyncDatabaseManager. A caller-owned AtomicBoolean
 * can stop either direction between contacts, and an optional listener receives progress.
 * handleException turns a failure into a short toast or a log entry.
 */
package com.mitavik.mobile.bcr.vcard;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import com.mitavik.mobile.bcr.utils.UnicodeReader;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contacts.model.BundleFilter;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GeoGroupItem;
import com.mitavik.mobile.bcr.contentprovider.GroupsTable;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.contentprovider.SyncDatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.model.Coord;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.ImageUtils;
import com.android.bcr.VCardComposer;
import com.android.bcr.VCardEntry;
import com.android.bcr.VCardEntryConstructor;
import com.android.bcr.VCardEntryHandler;
import com.android.bcr.VCardParser;
import com.android.bcr.VCardParser_V30;
import com.android.bcr.exception.VCardException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.PatternSyntaxException;

/**
 * Holds only static methods and no state of its own; all database access goes through the
 * DatabaseManager and SyncDatabaseManager singletons.
 */
public class VCardHelper {

    private static final String TAG = "VCardHelper";

    /**
     * Writes a single contact to fileName, replacing any existing file because FileWriter is
     * opened without append. No extension block is written. A database error is only logged inside
     * writeVCardData, so the file can be left empty.
     */
    public static void export(String fileName, String contactId, boolean isExportPhoto,
                              boolean isExportPreview, boolean exportGroup) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fileName));
            writeVCardData(writer, contactId, isExportPhoto, isExportPreview, exportGroup);
        } finally {
            // Closing in finally flushes the BufferedWriter and releases the file even when
            // writing throws.
            CloseableUtils.close(writer);
        }
    }

    /**
     * Exports every id with photo, preview and group enabled, in list order. For three ids the
     * listener receives (1, 3), (2, 3) and (3, 3). An IOException stops the loop and propagates
     * after the writer is closed.
     */
    public static void exportAll(String fileName, List<String> contactsIds,
                                 AtomicBoolean needToStop, VCardProgressListener progressListener)
            throws BcrDatabaseException, IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fileName));
            for (int i = 0; i < contactsIds.size(); ++i) {
                // The flag is checked only between contacts, so a contact already being written is
                // finished. Returning here skips the extension block and leaves a file holding
                // only the contacts written so far.
                if (needToStop.get()) {
                    return;
                }
                writeVCardData(writer, contactsIds.get(i), true, true, true);
                if (progressListener != null) {
                    progressListener.onProgressChanged(i + 1, contactsIds.size());
                }
            }
            // The extension block is appended once, after all contacts, and only when the loop ran
            // to the end.
            writeVCardBcrExtensionData(writer);
        } finally {
            CloseableUtils.close(writer);
        }
    }

    /**
     * Appends one vCard for contactId to the shared writer. A BcrDatabaseException from any lookup
     * is logged and swallowed, so during exportAll that contact is skipped and the loop continues,
     * while an IOException from the writer propagates.
     */
    private static void writeVCardData(Writer writer, String contactId, boolean exportPhoto,
                                       boolean exportPreview, boolean exportGroup)
            throws IOException {
        // A new composer is created for each call over the caller's writer, so successive calls
        // place their vCards one after another in the same stream.
        final VCardComposer vcardComposer = new VCardComposer(
                writer, -1040187391);
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            String group = null;
            if (exportGroup) {
                group = manager.getContactGroupName(contactId);
            }
            String creatingDate = manager.getContactCreatingDate(contactId);
            // The stored date is parsed in the database format first and in RFC 3339 only if that
            // fails. Either way the value written is re-formatted as RFC 3339, which is the format
            // saveVCardToCardHolder parses on import.
            Date tmpCreatingDate = DateUtils.parseFromDatabaseString(creatingDate);
            if (tmpCreatingDate == null) {
                // Fall back to the RFC 3339 format
                tmpCreatingDate = DateUtils.parseRfc3339Date(creatingDate);
            }
            creatingDate = DateUtils.convertToRfc3339Format(tmpCreatingDate);
            Coord coord = manager.getContactCoords(contactId);
            byte[] salesForce = manager.getSalesForce(contactId);
            String geoLocation = manager.getContactGeoGroupName(contactId);

            // The photo is always read, even when exportPhoto is false, because the preview is
            // built from it.
            byte[] photo = manager.getContactImageData(contactId);

            byte[] cardPhoto = photo;
            if (exportPhoto == false) {
                cardPhoto = null;
            }
            byte[] photoPreview = null;
            if (exportPreview) {
                // The preview is scaled from the full photo to the VCARD_PREVIEW size and stays
                // null when the contact has no photo.
                photoPreview = getPreviewData(photo, ImageUtils.PreviewCreator.VCARD_PREVIEW);
            }
            List<Bundle> dataBundles = manager.getContactData(contactId, false);
            vcardComposer.buildVCard(dataBundles, cardPhoto, photoPreview, group,
                    creatingDate, coord.getLat(), coord.getLon(), salesForce, geoLocation);
        } catch (BcrDatabaseException e) {
            Logger.d(TAG, "writeVCardData failed");
        }
    }

    /**
     * The keys written for each geo group are the same ones readLocation looks for on import.
     * Groups are keyed by id, so if the list held a repeated id, the later title would replace the
     * earlier one.
     */
    private static void writeVCardBcrExtensionData(Writer writer) throws IOException {
        final VCardComposer vcardComposer = new VCardComposer(
                writer, -1040187391);
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            List<GroupsWithCounterTable.GroupItem> listGroups = manager.getGroupItems();
            Map<String, String> groups = new HashMap<String, String>();
            for (GroupsWithCounterTable.GroupItem item : listGroups) {
                groups.put(item.id, item.title);
            }

            List<GeoGroupItem> listGeoGroups = manager.getGeoGroupItems();
            List<ContentValues> geoGroups = new ArrayList<ContentValues>();
            for (GeoGroupItem item : listGeoGroups) {
                ContentValues data = new ContentValues();
                data.put("CITY",
                        item.getCity());
                data.put("COUNTRY-CODE",
                        item.getCountryCode());
                data.put("INDEX",
                        item.getIndex());
                data.put("NAME",
                        item.getName());
                data.put("STATE-CODE",
                        item.getStateCode());
                data.put("LATITUDE",
                        item.getGeoLatitude());
                data.put("LONGITUDE",
                        item.getGeoLongitude());
                geoGroups.add(data);
            }
            vcardComposer.buildVCardBcrExtension(groups, geoGroups);

        } catch (BcrDatabaseException e) {
            Logger.d(TAG, "writeVCardBcrExtensionData failed");
        }
    }

    /**
     * Reports no failure to the caller; every error is logged. The wiring order matters: the
     * handler is attached to the constructor and the constructor to the parser before parse
     * starts, so each entry reaches onEntryCreated as soon as it is complete.
     */
    public static void importAll(Context context, String fileName, AtomicBoolean needToStop,
                                 VCardProgressListener progressListener) {
        final VCardParser importer = new VCardParser_V30();
        VCardEntryConstructor constructor = new VCardEntryConstructor(
                -1040187391);
        VCardEntryHandler handler = createEntryHandler(
                context, progressListener, importer, needToStop);
        constructor.addEntryHandler(handler);

        importer.addInterpreter(constructor);

        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
            importer.parse(is);
        } catch (FileNotFoundException e) {
            Logger.e("VCardHelper", "importAll failed", e);
        } catch (IOException e) {
            Logger.e("VCardHelper", "importAll failed", e);
        } catch (VCardException e) {
            // Contacts the handler saved before the exception stay saved. The fallback opens its
            // own stream on the same file, separate from the one closed in finally.
            Logger.e("VCardHelper", "importAll failed", e);
            // Read only the BCR extension blocks (categories and locations)
            parse(fileName);
        } finally {
            CloseableUtils.close(is);
        }
    }

    /**
     * Reads the file line by line as UTF-8 and skips everything except BEGIN:CATEGORY and
     * BEGIN:LOCATION blocks. For example, the lines INDEX:3, NAME:Friends and END:CATEGORY after a
     * BEGIN:CATEGORY yield GroupItem("3", "Friends"). All items are collected first and written at
     * the end.
     */
    private static void parse(final String fileName) {
        List<GroupsWithCounterTable.GroupItem> groups = new ArrayList<GroupsWithCounterTable.GroupItem>();
        List<GeoGroupItem> geoGroups = new ArrayList<GeoGroupItem>();
        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
            final UnicodeReader tmpReader = new UnicodeReader(is, "utf-8");
            BufferedReader unicodeReader = new BufferedReader(tmpReader);
            while (true) {
                String[] splittedLine = get(unicodeReader);

                if (splittedLine == null) {
                    break;
                }

                if (splittedLine.length == 2) {
                    // Keys and values here are compared without trimming, so "BEGIN: CATEGORY"
                    // with a space after the colon does not open a block.
                    if (splittedLine[0].equalsIgnoreCase("BEGIN")
                            && splittedLine[1].equalsIgnoreCase("CATEGORY")) {

                        GroupsWithCounterTable.GroupItem item = readCategory(unicodeReader);
                        if (item != null) {
                            groups.add(item);
                        }
                    } else if (splittedLine[0].equalsIgnoreCase("BEGIN")
                            && splittedLine[1].equalsIgnoreCase("LOCATION")) {
                        GeoGroupItem item = readLocation(unicodeReader);
                        if (item != null) {
                            geoGroups.add(item);
                        }
                    }
                }
            }
            // Groups and geo groups are written in separate try blocks, so a failure on groups
            // still lets geo groups be written.
            try {
                SyncDatabaseManager.getInstance().createIfNotExistsGroupTables(groups);
            } catch (BcrDatabaseException e) {
                Logger.e("VCardHelper", "parse failed", e);
            }
            try {
                SyncDatabaseManager.getInstance().createIfNotExistsGeoGroupTables(geoGroups);
            } catch (BcrDatabaseException e) {
                Logger.e("VCardHelper", "parse failed", e);
            }
        } catch (PatternSyntaxException e) {
            Logger.e("VCardHelper", "importAll failed", e);
        } catch (IOException e) {
            Logger.e("VCardHelper", "importAll failed", e);
        } finally {
            CloseableUtils.close(is);
        }
    }

    // Returns the next non-empty "key:value" line split in two, or null at end of input
    private static String[] get(BufferedReader brTokenizer) throws IOException {
        String line;
        String[] splittedLine = null;
        // Lines without any colon are skipped as well as blank ones, so only key:value lines reach
        // the callers.
        while ((line = brTokenizer.readLine()) != null) {
            if (line.trim().length() == 0) {
                continue;
            }
            // The limit of 2 keeps later colons in the value, for example "NAME:Office: North"
            // becomes ["NAME", "Office: North"].
            splittedLine = line.split(":", 2);
            if (splittedLine.length == 2) {
                return splittedLine;
            }

        }
        return null;
    }

    /**
     * Collects NAME and INDEX until END:CATEGORY; if a key repeats, the later value wins. Keys are
     * matched untrimmed, while values are trimmed. An END:CATEGORY seen before both values are
     * non-empty does not end the loop, so reading carries on into the following lines.
     */
    private static GroupsWithCounterTable.GroupItem readCategory(BufferedReader br) throws IOException {
        String name = null, index = null;
        while (true) {

            String[] splittedLine = get(br);

            if (splittedLine == null || splittedLine.length != 2) {
                // Reaching end of input inside a block discards the partial category; parse drops
                // the null.
                return null;
            }

            if (splittedLine[0].equalsIgnoreCase("NAME")) {
                name = splittedLine[1].trim();
            } else if (splittedLine[0].equalsIgnoreCase("INDEX")) {
                index = splittedLine[1].trim();
            } else if (splittedLine[0].equalsIgnoreCase("END")
                    && splittedLine[1].equalsIgnoreCase("CATEGORY")) {
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(index)) {
                    return new GroupsWithCounterTable.GroupItem(index, name);
                }
            }
        }
    }

    /**
     * Unlike readCategory, this trims keys and values and returns the item at END:LOCATION even
     * when no field was set. Empty values and unknown keys are ignored, so a field keeps any
     * earlier value from the same block.
     */
    private static GeoGroupItem readLocation(BufferedReader br) throws IOException {
        GeoGroupItem item = new GeoGroupItem();
        while (true) {
            String[] splittedLine = get(br);

            if (splittedLine == null || splittedLine.length != 2) {
                // End of input before END:LOCATION discards the partly filled item.
                return null;
            }
            String left = splittedLine[0].trim();
            String right = splittedLine[1].trim();

            if (left.equalsIgnoreCase("NAME")) {
                if (!TextUtils.isEmpty(right)) {
                    item.setName(right);
                }
            } else if (left.equalsIgnoreCase("INDEX")) {
                if (!TextUtils.isEmpty(right)) {
                    item.setIndex(right);
                }
            } else if (left.equalsIgnoreCase("COUNTRY-CODE")) {
                if (!TextUtils.isEmpty(right)) {
                    item.setCountryCode(right);
                }
            } else if (left.equalsIgnoreCase("STATE-CODE")) {
                if (!TextUtils.isEmpty(right)) {
                    item.setStateCode(right);
                }
            } else if (left.equalsIgnoreCase("CITY")) {
                if (!TextUtils.isEmpty(right)) {
                    item.setCity(right);
                }
            } else if (left.equalsIgnoreCase("LATITUDE")) {
                if (!TextUtils.isEmpty(right)) {
                    // A non-numeric value leaves the field unset.
                    try {
                        item.setGeoLatitude(Double.parseDouble(right));
                    } catch (NumberFormatException e) {
                        Logger.e("VCardHelper", "readLocation failed", e);
                    }
                }
            } else if (left.equalsIgnoreCase("LONGITUDE")) {
                if (!TextUtils.isEmpty(right)) {
                    try {
                        item.setGeoLongitude(Double.parseDouble(right));
                    } catch (NumberFormatException e) {
                        Logger.e("VCardHelper", "readLocation failed", e);
                    }
                }
            } else if (left.equalsIgnoreCase("END")
                    && right.equalsIgnoreCase("LOCATION")) {
                return item;
            }
        }
    }

    /**
     * onStart and onEnd do nothing; all work happens per entry.
     */
    private static VCardEntryHandler createEntryHandler(final Context context,
                                                        final VCardProgressListener progressListener,
                                                        final VCardParser parser,
                                                        final AtomicBoolean needToStop) {
        return new VCardEntryHandler() {
            public void onStart() {
            }

            public void onEntryCreated(VCardEntry contactStruct) {
                // Once the stop flag is set, the current entry is not saved and the parser is
                // asked to cancel instead.
                if (needToStop.get()) {
                    parser.cancel();
                } else {
                    String contactId = saveVCardToCardHolder(context, contactStruct);
                    // The listener hears only about contacts for which ContactSaver returned an
                    // id.
                    if (progressListener != null && contactId != null) {
                        progressListener.onContactSaved(contactId);
                    }
                }
            }

            public void onEnd() {
            }
        };
    }

    /**
     * Rebuilds the stored form of one parsed entry and returns the id from ContactSaver. The
     * preview is scaled from the imported photo to the CARDHOLDER_PREVIEW size. An entry without a
     * group goes to the display name of the UNSORTED group, and one without a location gets
     * coordinates 0, 0.
     */
    private static String saveVCardToCardHolder(Context context, VCardEntry vcardStruct) {
        final byte[] photoData = vcardStruct.getImageData();
        final byte[] photoPreviewData = getPreviewData(
                photoData, ImageUtils.PreviewCreator.CARDHOLDER_PREVIEW);
        final List<Bundle> dataBundles = BundleFilter.filter(vcardStruct.constructBundle());
        Date creationDate =
                (vcardStruct.getCreatingDate() != null)
                        ? DateUtils.parseRfc3339Date(vcardStruct.getCreatingDate()) : null;
        String groupName = vcardStruct.getGroupName() != null
                ? vcardStruct.getGroupName()
                : GroupsTable.getName(GroupsTable.GroupType.UNSORTED.type, null, context);

        String geoLoc = vcardStruct.getPlacename();
        byte[] salesForce = null;
        if (vcardStruct.getSalesForce() != null) {
            // getBytes() encodes with the platform default charset.
            salesForce = vcardStruct.getSalesForce().getBytes();
        }
        double latitude = 0;
        double longitude = 0;
        VCardEntry.LocationData loc = vcardStruct.getLocation();
        if (loc != null) {
            latitude = loc.getLat();
            longitude = loc.getLon();
        }

        return new ContactSaver(context)
                .saveContactToCardHolder(dataBundles, photoData, null, groupName, photoPreviewData,
                        creationDate, geoLoc, salesForce, latitude, longitude, -1);
    }

    /**
     * Returns null for a null photo; otherwise it scales the photo to previewSize and encodes the
     * bitmap through ImageUtils.getData. Export and import call it with different sizes.
     */
    public static byte[] getPreviewData(byte[] photoData, ImageUtils.PreviewCreator.Size previewSize) {
        byte[] data = null;
        if (photoData != null) {
            final Bitmap photoPreviewBitmap = ImageUtils.PreviewCreator.createPreview(photoData, previewSize);
            data = ImageUtils.getData(photoPreviewBitmap);
        }
        return data;
    }

    /**
     * A null argument is ignored. An IOException gives the no-space toast only when free space is
     * exactly zero, and a BcrDatabaseException gives the unmounted toast only when external
     * storage is unavailable. Any other case, including those two types when their storage check
     * does not hold, is only logged as a warning. Toast needs a thread with a Looper, such as the
     * main thread.
     */
    public static void handleException(Context context, Throwable handled) {
        if (handled != null) {
            if (handled instanceof IOException && FileUtils.getSdcardFreeBytesCount() == 0) {
                Toast.makeText(context, R.string.bcr_export_isnotsuccesfull_nospace, Toast.LENGTH_SHORT).show();
            } else if (handled instanceof BcrDatabaseException && !FileUtils.isExternalStorageAvailable()) {
                Toast.makeText(context, R.string.bcr_unmounted_share_exception, Toast.LENGTH_SHORT).show();
            } else {
                Logger.w("VCardHelper", handled);
            }
        }
    }

}
