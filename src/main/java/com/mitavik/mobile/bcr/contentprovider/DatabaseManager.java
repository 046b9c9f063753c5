/*
 * Reads and writes the app's business-card contacts, groups, geo groups, photos and layout
 * rectangles through its own content provider URIs, and hands list screens CursorLoaders for
 * search and group lists. One process-wide instance is built by createInstance and then fetched
 * with getInstance or requireInstance, so createInstance must run first. Every query and write
 * goes through the shared SafeContentResolver, and cursors opened here are closed in finally
 * blocks, except where a Cursor is returned to the caller. Contact deletion only flags rows with
 * is_delete, and the search loader and visible count filter those rows out. Writes that change
 * contacts or their groups set a status value, and most of them then start SyncService.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.mitavik.mobile.bcr.contacts.BatchOperation;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.enums.SortMode;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.model.Coord;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state apart from the context and resolver captured at construction, so every
 * method on the single instance works against the same provider.
 */
public class DatabaseManager {

    /**
     * Context from the first createInstance call. It is used to resolve each table's content URI
     * and the provider authority, and to send notifyChange.
     */
    private final Context _context;

    /**
     * Wraps the context's ContentResolver. Every query, insert, update, delete, stream open and
     * batch in this class goes through it, and those calls can throw BcrDatabaseException.
     */
    private final SafeContentResolver _safeContentResolver;
    private static final String LOG_TAG = "DatabaseManager";

    /**
     * Set only by createInstance and never cleared, so the first context passed in stays in use
     * for the life of the process.
     */
    private static DatabaseManager _instance;

    /**
     * Private so that instances come only from createInstance.
     */
    private DatabaseManager(Context context) {
        _context = context;
        _safeContentResolver = new SafeContentResolver(_context.getContentResolver());
    }

    /**
     * Builds the instance on the first call only. Later calls return that same instance and ignore
     * their context argument.
     */
    public static DatabaseManager createInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseManager(context);
        }
        return _instance;
    }

    /**
     * Throws NullPointerException until createInstance has run once.
     */
    public static DatabaseManager getInstance() {
        if (_instance == null) {
            throw new NullPointerException("DbManager instance is null");
        }
        return _instance;
    }

    /**
     * The newer screens' name for getInstance.
     */
    public static DatabaseManager requireInstance() {
        return getInstance();
    }

    // The newer screens call the methods below by these names.

    public CursorLoader createSearchLoader(String groupId, String searchPattern, SortMode sortMode) {
        return getContactsCursorLoader(groupId, searchPattern, sortMode);
    }

    /**
     * Uses the context argument rather than the stored one, the same as
     * getEmptyContactsCursorLoader.
     */
    public Loader<Cursor> createContactsLoader(Context context) {
        return getEmptyContactsCursorLoader(context);
    }

    public Loader<Cursor> createGroupsLoader() {
        return getGroupsCursorLoader();
    }

    /**
     * Counts only rows with is_delete = 0, unlike getContactsCount.
     */
    public int countActiveContacts() throws BcrDatabaseException {
        return getVisibleContactsCount();
    }

    /**
     * Groups in sort_order order, each with a display name and a contact count.
     */
    public List<GroupsWithCounterTable.GroupItem> getAllGroups() throws BcrDatabaseException {
        return getGroupItems();
    }

    public String getGroupTitleOfContact(String uuid) throws BcrDatabaseException {
        return getContactGroupName(uuid);
    }

    /**
     * Soft delete: the row is flagged, not removed. See deleteContact for what the flag does.
     */
    public void markContactDeleted(String uuid, boolean notifyContactDeleted) throws BcrDatabaseException {
        deleteContact(uuid, notifyContactDeleted);
    }

    /**
     * Moves one contact; moving a whole group's contacts is moveContacts(String, String).
     */
    public void addContactToGroup(String uuid, String groupId) throws BcrDatabaseException {
        setContactGroup(uuid, groupId);
    }

    /**
     * Runs one batched update per contact and then starts SyncService.
     */
    public void moveContactsToGroup(List<String> contactsUuids, String toGroup) {
        moveContacts(contactsUuids, toGroup);
    }

    /**
     * Builds a loader over the search table that shows non-deleted contacts, optionally limited to
     * one group and to a full-text pattern. Placeholders and their arguments are added to two
     * parallel lists in the same order, so each "?" binds to the right value.
     */
    public CursorLoader getContactsCursorLoader(String groupId, String searchPattern,
            SortMode sortMode) {
        Uri contentUri = SearchTable.getContentUri(_context);
        // The search loader and the empty loader share these columns, so one list adapter can bind
        // the cursor from either.
        String[] projeciton = new String[] { "_id", "time",
                "display_name", "organization_company",
                "organization_title", };

        List<String> selectionList = new ArrayList<String>();
        List<String> selectionArgsList = new ArrayList<String>();

        // A pattern of no letters or digits normalizes to nothing and filters nothing.
        if (!TextUtils.isEmpty(StringUtils.normalize(searchPattern))) {
            // Splits on runs of whitespace, so "john   smith" becomes two words instead of words
            // plus empty strings.
            String[] query = StringUtils.normalize(searchPattern)
                    .split("\\s+"); // supports multiple spaces

            // Each word gets a trailing star so it matches as a prefix in SQLite full-text MATCH.
            // For the words john and smith, joining with "* " gives "john* smith", and the next
            // step adds the final star to make "john* smith*".
            String buffer = StringUtils.joinStrings("* ", query);

            String joinedString = buffer + "*";

            selectionList.add("data MATCH ?");
            selectionArgsList.add(joinedString);
        }

        // A null or empty groupId means all groups.
        if (!TextUtils.isEmpty(groupId)) {
            selectionList.add("group_id =? ");
            selectionArgsList.add(groupId);
        }

        // Always added, so soft-deleted contacts never show in this loader even when no other
        // filter applies.
        selectionList.add("is_delete =? ");
        selectionArgsList.add("0");

        // For example, a pattern plus a group gives "data MATCH ? AND group_id =?  AND is_delete
        // =? ", with arguments in the same order.
        String selection = StringUtils.joinStrings(" AND ",
                selectionList.toArray(new String[0]));
        String[] selectionArgs = selectionArgsList.toArray(new String[0]);

        // A null sortOrder leaves the ordering to the provider. This is the result when sortMode
        // is null.
        final String useDefaultSort = null;
        String sortOrder = useDefaultSort;

        if (sortMode != null) {
            switch (sortMode) {
            case FIRST:
                sortOrder = "first_name";
                break;
            case LAST:
                sortOrder = "last_name";
                break;
            case COMPANY:
                sortOrder = "organization_company";
                break;
            // Newest contacts first. The other three modes sort ascending by a single column.
            case DATE:
                sortOrder = "time"
                        + " DESC";
                break;
            default:
                // Reached only if SortMode gains a value this switch does not handle.
                throw new IllegalStateException("Unknown sort mode: " + sortMode);
            }
        }

        return new SafeCursorLoader(_context, contentUri, projeciton, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Passes a null URI with the same projection as the search loader. What the loader yields for
     * a null URI depends on SafeCursorLoader.
     */
    public Loader<Cursor> getEmptyContactsCursorLoader(Context context) {
        String[] projection = new String[] { "_id", "time",
                "display_name", "organization_company",
                "organization_title", };
        return new SafeCursorLoader(context, null, projection, null, null, null);
    }

    /**
     * True when at least one contacts row has this _id. Soft-deleted rows count as existing here.
     */
    public boolean doesContactExist(String contactId) throws BcrDatabaseException {
        Uri uri = ContactsTable.getContentUri(_context);
        final String[] projection = new String[] { "_id" };

        final String selection = "_id =? ";
        final String[] selectionArgs = new String[] { contactId };

        Cursor cursor = null;
        try {
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            return cursor.getCount() != 0;
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Returns an open cursor that the caller must close, as getContactsIds does. It has no
     * is_delete filter, so flagged contacts in the group are included, and results come in the
     * provider's default order.
     */
    public Cursor getContacts(String groupId) throws BcrDatabaseException {
        Uri uri = ContactsTable.getContentUri(_context);
        final String[] projection = new String[] { "_id",
                "display_name", "organization_company",
                "organization_title" };

        String selection = "group_id =? ";
        String[] selectionArgs = new String[] { groupId };
        String sortOrder = null;

        return _safeContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Reads every column of the data rows that belong to one raw contact and turns them into
     * Bundles through DataConverter. The conversion has to consume the cursor before it is closed
     * in the finally block.
     */
    public ArrayList<Bundle> getContactData(String rawContactId, boolean needsFullContact)
            throws BcrDatabaseException {
        Uri dataUri = DataTable.getContentUri(_context);

        String selection = "raw_contact_id = ? ";
        String[] selectionArgs = new String[] { rawContactId };

        Cursor resultCursor = null;
        try {
            // A null projection selects all columns, so DataConverter sees whatever the data table
            // holds.
            resultCursor = _safeContentResolver.query(dataUri, null, selection, selectionArgs,
                    null);
            ArrayList<Bundle> data = DataConverter.convertData(resultCursor, needsFullContact);
            return data;
        } finally {
            CloseableUtils.close(resultCursor);
        }
    }

    /**
     * Returns the photo bytes, or null when the id is null, no photo row exists, the stream cannot
     * be opened, or reading fails. Each of these cases is logged. A BcrDatabaseException from the
     * photo-id lookup is not caught and reaches the caller.
     */
    public byte[] getContactImageData(String contactId) throws BcrDatabaseException {
        byte[] photoData;
        if (contactId == null) {
            photoData = null;
            Logger.e(LOG_TAG, "getContactImageData failed (contactId is null)");
        } else {
            InputStream inputStream = null;
            try {
                String photoId = getPhotoId(contactId);
                if (photoId == null) {
                    Logger.e(LOG_TAG, "getContactImageData failed (photoId is null)");
                    photoData = null;
                } else {
                    Uri uri = PhotosTable.getContentUri(_context);
                    // The photo's own _id is appended as a path segment to address one photo. For
                    // example, photo id 7 gives the photos URI plus "/7".
                    uri = Uri.withAppendedPath(uri, photoId);
                    inputStream = _safeContentResolver.openInputStream(uri);
                    if (inputStream == null) {
                        Logger.e(LOG_TAG, "getContactImageData failed (imageStream is null)");
                        photoData = null;
                    } else {
                        photoData = FileUtils.getBytes(inputStream);
                        Logger.i(LOG_TAG, "getContactImageData data size: " + photoData.length);
                    }
                }
            } catch (FileNotFoundException exception) {
                Logger.e(LOG_TAG, "getContactImageData failed", exception);
                photoData = null;
            } catch (IOException exception) {
                Logger.e(LOG_TAG, "getContactImageData failed", exception);
                photoData = null;
            } finally {
                // Runs on every path, including early nulls and exceptions, so the stream is never
                // left open.
                CloseableUtils.close(inputStream);
            }
        }
        return photoData;
    }

    /**
     * Returns the _id of the first photos row whose contact_id matches, or null if there is none.
     * When a contact has several photos, the first row the provider returns wins.
     */
    public String getPhotoId(String contactId) throws BcrDatabaseException {
        Cursor parent = null;
        try {
            Uri uri = PhotosTable.getContentUri(_context);
            final String[] projection = new String[] { "_id" };

            final String selection = "contact_id =? ";
            final String[] selectionArgs = new String[] { contactId };

            parent = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            if (parent.moveToFirst()) {
                return parent.getString(0);
            }
            return null;
        } finally {
            CloseableUtils.close(parent);
        }
    }

    /**
     * Reads the icon blob stored on the contacts row itself, not in the photos table. Returns null
     * when no row has this _id.
     */
    public byte[] getContactPreviewData(String rawContactId) throws BcrDatabaseException {
        Uri dataUri = ContactsTable.getContentUri(_context);
        final String[] projection = new String[] { "icon" };
        final String selection = "_id = ? ";
        final String[] selectionArgs = new String[] { rawContactId };

        Cursor result = null;
        try {
            result = _safeContentResolver.query(dataUri, projection, selection, selectionArgs,
                    null);
            if (!result.moveToFirst()) {
                return null;
            }
            return result.getBlob(result.getColumnIndex("icon"));
        } finally {
            CloseableUtils.close(result);
        }
    }

    /**
     * Returns display_name for the contact, or null when no row matches.
     */
    public String getContactFullName(String rawContactId) throws BcrDatabaseException {
        Uri dataUri = ContactsTable.getContentUri(_context);
        final String[] projection = new String[] { "display_name" };
        final String selection = "_id = ? ";
        final String[] selectionArgs = new String[] { rawContactId };

        Cursor firstResult = null;
        try {
            firstResult = _safeContentResolver.query(dataUri, projection, selection,
                    selectionArgs, null);
            if (!firstResult.moveToFirst()) {
                return null;
            }
            return firstResult.getString(firstResult
                    .getColumnIndex("display_name"));
        } finally {
            CloseableUtils.close(firstResult);
        }
    }

    /**
     * Pairs the first and last name columns in that order, as (first, last).
     */
    public Pair<String, String> getContactName(String rawContactId) throws BcrDatabaseException {
        Uri dataUri = ContactsTable.getContentUri(_context);
        final String[] projection = new String[] { "first_name",
                "last_name" };
        final String selection = "_id = ? ";
        final String[] selectionArgs = new String[] { rawContactId };

        Cursor result = null;
        try {
            result = _safeContentResolver.query(dataUri, projection, selection, selectionArgs,
                    null);

            result.moveToPosition(0);

            String firstName = result.getString(result
                    .getColumnIndex("first_name"));
            String lastName = result.getString(result
                    .getColumnIndex("last_name"));

            return new Pair<String, String>(firstName, lastName);
        } finally {
            CloseableUtils.close(result);
        }
    }

    /**
     * Soft-deletes one contact by setting is_delete to 1 and status to CHANGED_ALL, which hides it
     * from the search loader and the visible count. Callers that pass false send the notifyChange
     * calls themselves, as deleteContacts and deleteGroupsContacts do.
     */
    public void deleteContact(String uuid, boolean notifyContactDeleted)
            throws BcrDatabaseException {

        Uri uri;
        // With notifyContactDeleted false, the query parameter DELETE_WITHOUT_NOTIFY_PARAMETR is
        // appended with an empty value. How the provider treats it is decided in the provider.
        if (notifyContactDeleted)
            uri = ContactsTable.getContentUri(_context);
        else
            uri = ContactsTable.getContentUri(_context).buildUpon()
                    .appendQueryParameter("DELETE_WITHOUT_NOTIFY_PARAMETR", "")
                    .build();

        final String selection = "_id =? ";
        final String[] selectionArgs = new String[] { uuid };

        ContentValues contentValues = new ContentValues();
        contentValues.put("is_delete", "1");
        contentValues.put("status",
                BcrCardItem.CardStatus.CHANGED_ALL.name());

        _safeContentResolver.update(uri, contentValues, selection, selectionArgs);

    }

    /**
     * Flags each contact one at a time, then sends one change notice for contacts and one for the
     * group counters, and starts a single sync after the loop instead of once per contact.
     */
    public void deleteContacts(List<String> uuids) throws BcrDatabaseException {
        for(String uuid : uuids) {
            deleteContact(uuid, false);
        }
 
        _context.getContentResolver().notifyChange(ContactsTable.getContentUri(_context), null);
        // The group list shows per-group contact counts, so it has to be told too, or the counts
        // would stay stale.
        _context.getContentResolver().notifyChange(GroupsWithCounterTable.getContentUri(_context), null);
 
        SyncService.start(_context);
    }

    /**
     * Soft-deletes every contact whose group_id matches, including ones already flagged. It does
     * not start SyncService; deleteGroup, its only caller here, does not start it either.
     */
    public void deleteGroupsContacts(String groupId) throws BcrDatabaseException {
        Cursor subCursor = null;
        try {
            Uri uri = ContactsTable.getContentUri(_context);
            final String[] projection = new String[] { "_id" };

            final String selection = "group_id =? ";
            final String[] selectionArgs = new String[] { groupId };

            subCursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            for (int i = 0; i < subCursor.getCount(); i++) {
                subCursor.moveToPosition(i);
                String uuid = subCursor.getString(subCursor.getColumnIndex("_id"));
                deleteContact(uuid, false);
            }
        } finally {
            // Sent in finally, so listeners hear about the rows already flagged even if a later
            // update throws.
            _context.getContentResolver().notifyChange(ContactsTable.getContentUri(_context), null);
            _context.getContentResolver().notifyChange(GroupsWithCounterTable.getContentUri(_context), null);
            CloseableUtils.close(subCursor);
        }
    }

    /**
     * Loader over groups with their contact counts, ordered by sort_order. It uses the same
     * columns as getGroups.
     */
    public Loader<Cursor> getGroupsCursorLoader() {
        Uri uri = GroupsWithCounterTable.getContentUri(_context);
        final String[] projection = new String[] { "_id",
                "title", "sort_order",
                "group_type", "contacts_count" };
        return new SafeCursorLoader(_context, uri, projection, null, null,
                "sort_order");
    }

    /**
     * Returns an open cursor that the caller must close, as getGroupItems does.
     */
    public Cursor getGroups() throws BcrDatabaseException {
        Uri uri = GroupsWithCounterTable.getContentUri(_context);
        final String[] projection = new String[] { "_id",
                "title", "sort_order",
                "group_type", "contacts_count" };
        return _safeContentResolver.query(uri, projection, null, null,
                "sort_order");
    }

    public List<GroupsWithCounterTable.GroupItem> getGroupItems() throws BcrDatabaseException {
        List<GroupsWithCounterTable.GroupItem> groupItems = new ArrayList<GroupsWithCounterTable.GroupItem>();
        Cursor cursor = null;
        try {
            cursor = getGroups();
            for (int i = 0; i < cursor.getCount(); i++) {
                GroupsWithCounterTable.GroupItem groupItem = createGroupItem(cursor, i);
                groupItems.add(groupItem);
            }
        } finally {
            CloseableUtils.close(cursor);
        }
        return groupItems;
    }

    /**
     * Moves the cursor to the given row and builds an item from it. The display name comes from
     * GroupsTable.getName, using the group type together with the stored title.
     */
    private GroupsWithCounterTable.GroupItem createGroupItem(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        int type = cursor.getInt(cursor.getColumnIndex("group_type"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String name = GroupsTable.getName(type, title, _context);
        int contactCount = cursor.getInt(cursor
                .getColumnIndex("contacts_count"));
        return new GroupsWithCounterTable.GroupItem(id, name, contactCount, type);
    }

    /**
     * Reads every geo-group row with all columns and maps each one through createGeoGroupItem. The
     * result is an empty list when the table has no rows.
     */
    public List<GeoGroupItem> getGeoGroupItems() throws BcrDatabaseException {
        List<GeoGroupItem> groupItems = new ArrayList<GeoGroupItem>();
        Cursor cursor = null;
        try {
            Uri uri = GeoGroupsTable.getContentUri(_context);
            cursor = _safeContentResolver.query(uri, null, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                GeoGroupItem groupItem = createGeoGroupItem(cursor, i);
                groupItems.add(groupItem);
            }
        } finally {
            CloseableUtils.close(cursor);
        }
        return groupItems;
    }

    private GeoGroupItem createGeoGroupItem(Cursor cursor, int position) {
        cursor.moveToPosition(position);

        GeoGroupItem groupItem = new GeoGroupItem();

        groupItem.index = cursor.getString(cursor.getColumnIndex("_id"));
        groupItem.city = cursor.getString(cursor.getColumnIndex("city"));
        groupItem.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
        groupItem.geoLatitude = cursor.getDouble(cursor.getColumnIndex("geo_latitude"));
        groupItem.geoLongitude = cursor.getDouble(cursor.getColumnIndex("geo_longitude"));
        groupItem.name = cursor.getString(cursor.getColumnIndex("name"));
        groupItem.stateCode = cursor.getString(cursor.getColumnIndex("state_code"));

        return groupItem;
    }

    /**
     * Counts every contacts row, including soft-deleted ones. The query projects the single column
     * COUNT(*), so column 0 holds the total.
     */
    public int getContactsCount() throws BcrDatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactsTable.getContentUri(_context);
            final String[] projection = new String[] { "COUNT(*)" };
            cursor = _safeContentResolver.query(uri, projection, null, null, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Same count as getContactsCount, limited to rows with is_delete = 0.
     */
    public int getVisibleContactsCount() throws BcrDatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactsTable.getContentUri(_context);
            final String[] projection = new String[] { "COUNT(*)" };
            final String[] selectionArgs = new String[] { "0" };
            final String selection = "is_delete =? ";
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Two steps: get the contact's group_id from the join view, then look up that group's display
     * title. The result is null when no group has that id.
     */
    public String getContactGroupName(String uuid) throws BcrDatabaseException {
        int groupId = getContactGroupId(uuid);
        return getGroupTitle(Integer.toString(groupId));
    }

    /**
     * Reads group_id from the contacts-joined-groups view as an int. A contact is expected to have
     * exactly one group.
     */
    public int getContactGroupId(String uuid) throws BcrDatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactsJoinGroupsTable.getContentUri(_context);
            final String[] projection = new String[] { "group_id" };
            final String selection = "_id =? ";
            final String[] selectionArgs = new String[] { uuid };
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Returns the geo_group column from the joined view for this contact.
     */
    public String getContactGeoGroupName(String uuid) throws BcrDatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactsJoinGroupsTable.getContentUri(_context);
            final String[] projection = new String[] { "geo_group" };
            final String selection = "_id =? ";
            final String[] selectionArgs = new String[] { uuid };
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Returns the raw "time" column as text, the same column used for DATE sorting. The format is
     * whatever the provider stored.
     */
    public String getContactCreatingDate(String uuid) throws BcrDatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactsTable.getContentUri(_context);
            final String[] projection = new String[] { "time" };
            final String selection = "_id =?";
            final String[] selectionArgs = new String[] { uuid };
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Reads the numeric latitude and longitude columns into a Coord. Returns null only when no row
     * matches.
     */
    public Coord getContactCoords(String uuid) throws BcrDatabaseException {
        Cursor mainCursor = null;
        try {
            Uri uri = ContactsTable.getContentUri(_context);
            String[] projection = new String[] { "geo_latitude_number",
                    "geo_longitude_number" };
            final String selection = "_id =?";
            final String[] selectionArgs = new String[] { uuid };

            mainCursor = _safeContentResolver.query(uri, projection, selection, selectionArgs,
                    null);

            if (!mainCursor.moveToFirst()) {
                return null;
            }

            double lat = mainCursor.getDouble(mainCursor
                    .getColumnIndex("geo_latitude_number"));
            double lon = mainCursor.getDouble(mainCursor
                    .getColumnIndex("geo_longitude_number"));
            return new Coord(lat, lon);
        } finally {
            CloseableUtils.close(mainCursor);
        }
    }

    /**
     * Returns the sales_force_data blob stored on the contact, or null if no row matches.
     */
    public byte[] getSalesForce(String uuid) throws BcrDatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactsTable.getContentUri(_context);
            String[] projection = new String[] { "sales_force_data" };
            final String selection = "_id =?";
            final String[] selectionArgs = new String[] { uuid };

            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);

            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getBlob(cursor.getColumnIndex("sales_force_data"));
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * creates a group with specified name
     * 
     * @param name
     *            the group name
     * @return id of created group, or null if the group with specified name
     *         exists or the insert fails
     * @throws BcrDatabaseException
     */
    public String createGroup(String name) throws BcrDatabaseException {
        // getGroupId also maps names of the special group types to their existing groups, so such
        // a name counts as taken even if no row has that exact title.
        String uuid = null;
        if (getGroupId(name) != -1) {
            Logger.w(LOG_TAG, "group exist");
        } else {
            Uri uri = GroupsTable.getContentUri(_context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", name);
            Uri result = _safeContentResolver.insert(uri, contentValues);
            if (result != null) {
                // The provider returns the new row's URI, and its last segment is the id. For
                // example, ".../groups/12" yields "12".
                uuid = result.getLastPathSegment();
            }
        }
        return uuid;
    }

    /**
     * Returns null when no group has this id. Otherwise it returns the display name built from the
     * type and title, so special groups may not show their stored title.
     */
    public String getGroupTitle(String uuid) throws BcrDatabaseException {
        Uri uri = GroupsTable.getContentUri(_context);
        final String[] projection = new String[] { "title",
                "group_type" };
        final String selection = "_id =? ";
        final String[] selectionArgs = new String[] { uuid };
        Cursor cursor = null;
        try {
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToPosition(0);
            int groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
            String name = cursor.getString(cursor.getColumnIndex("title"));

            return GroupsTable.getName(groupType, name, _context);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * gets group internal identifier
     * 
     * @param name
     *            the group name
     * @return integer group identifier or -1 if group does not exist
     * @throws BcrDatabaseException
     */
    public int getGroupId(String name) throws BcrDatabaseException {
        // Reached only if the switch matches no case, which cannot happen because the default
        // branch always assigns a value.
        int result = -1;
        GroupsTable.GroupType groupType = GroupsTable.getType(_context, name);
        // A name that GroupsTable.getType maps to one of the three special types is looked up by
        // type, because there is exactly one group of each. Every other name is looked up by exact
        // title.
        switch (groupType) {
            case INBOX_CARDS:
            case MY_BUSINESS_CARDS:
            case UNSORTED:
                result = findGroupIdByType(groupType);
                break;
            default:
                result = findGroupIdByName(name);
                break;
        }
        return result;
    }

    /**
     * Requires exactly one group of the given type and throws IllegalStateException for zero or
     * several. SIMPLE is rejected because many groups can share that type.
     */
    private int findGroupIdByType(GroupsTable.GroupType groupType) throws BcrDatabaseException {
        if (groupType == GroupsTable.GroupType.SIMPLE) {
            throw new IllegalArgumentException("GroupType.SIMPLE is invalid argument");
        }
        Uri uri = GroupsTable.getContentUri(_context);
        final String[] projection = new String[] { "_id" };
        final String selection = "group_type =? ";
        final String[] selectionArgs = new String[] { Integer.toString(groupType.type) };
        Cursor cursor = null;
        try {
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.getCount() != 1) {
                throw new IllegalStateException("Groups count is not equal 1");
            }
            cursor.moveToPosition(0);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Returns the first group with an exact title match, or -1 when there is none.
     */
    private int findGroupIdByName(String name) throws BcrDatabaseException {
        Uri uri = GroupsTable.getContentUri(_context);
        final String[] projection = new String[] { "_id" };
        final String selection = "title =? ";
        final String[] selectionArgs = new String[] { name };
        Cursor cursor = null;
        try {
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.getCount() == 0) {
                return -1;
            }
            cursor.moveToPosition(0);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Reorders groups by shuffling their existing sort_order values instead of making new ones.
     * indexes[i] is the current position of the group that should end up at position i, and it
     * must hold at least as many entries as there are groups.
     */
    public void changeOrder(int[] indexes) throws BcrDatabaseException {
        Uri uri = GroupsTable.getContentUri(_context);
        final String[] projection = new String[] { "_id", "group_type",
                "sort_order" };
        Cursor cursor = null;
        try {
            cursor = _safeContentResolver.query(uri, projection, null, null,
                    "sort_order");
            String[] uuids = new String[cursor.getCount()];
            int[] types = new int[cursor.getCount()];
            String[] sortOrders = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                uuids[i] = cursor.getString(cursor.getColumnIndex("_id"));
                types[i] = cursor.getInt(cursor.getColumnIndex("group_type"));
                sortOrders[i] = cursor.getString(cursor
                        .getColumnIndex("sort_order"));
            }
            String[] destinationOrders = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                // For example, groups A, B, C with sort orders 1, 2, 3 and indexes {2,0,1} give C
                // order 1, A order 2 and B order 3, so the new order is C, A, B.
                destinationOrders[indexes[i]] = sortOrders[i];
            }
            // Only SIMPLE groups are written, so special groups keep their old sort_order even if
            // the permutation moved them.
            setOrder(uuids, types, destinationOrders);
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * Adds one update per SIMPLE-type group to a single batch and sends it under the provider's
     * authority. Entries for other types are skipped. The three arrays are parallel and indexed by
     * uuids.
     */
    public void setOrder(String[] uuids, int[] types, String[] sortOrders) {
        BatchOperation batchOperation = new BatchOperation();
        for (int i = 0; i < uuids.length; i++) {
            if (types[i] == GroupsTable.GroupType.SIMPLE.type) {
                Uri uri = GroupsTable.getContentUri(_context);
                String selection = "_id=?";
                String[] selectionArguments = { uuids[i] };
                batchOperation.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection(selection, selectionArguments)
                        .withValue("sort_order", sortOrders[i]).build());
            }
        }
        batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
    }

    /**
     * Wraps one id in a list so a single move follows the same batched path and also starts a
     * sync.
     */
    public void setContactGroup(String uuid, String newGroup) throws BcrDatabaseException {
        moveContacts(Arrays.asList(uuid), newGroup);
    }

    /**
     * Moves every contact in fromGroup to toGroup, or every contact in the table when fromGroup is
     * null. Moved rows get status CHANGED_BODY, and a sync starts afterwards even if no rows
     * matched.
     */
    public void moveContacts(String fromGroup, String toGroup) throws BcrDatabaseException {
        Uri uri = ContactsTable.getContentUri(_context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_id", toGroup);
        contentValues.put("status",
                BcrCardItem.CardStatus.CHANGED_BODY.name());
        String selection;
        String[] selectionArgs;
        if (fromGroup == null) {
            selection = null;
            selectionArgs = null;
        } else {
            selection = "group_id =? ";
            selectionArgs = new String[] { fromGroup };
        }

        _safeContentResolver.update(uri, contentValues, selection, selectionArgs);

        SyncService.start(_context);
    }

    /**
     * Builds one update per uuid and runs them as a single batch, then starts a sync. Each moved
     * contact is also marked CHANGED_BODY.
     */
    public void moveContacts(List<String> contactsUuids, String toGroup) {
        BatchOperation batchOperation = new BatchOperation();
        for (String uuid : contactsUuids) {
            batchOperation.add(createSetGroupOperation(uuid, toGroup));
        }
        batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));

        SyncService.start(_context);
    }

    /**
     * Update for a single contact by _id that sets the new group_id and marks the body as changed.
     */
    private ContentProviderOperation createSetGroupOperation(String uuid, String groupId) {
        Uri uri = ContactsTable.getContentUri(_context);
        final String selection = "_id=?";
        final String[] selectionArgs = { uuid };

        ContentProviderOperation operationUpdate = ContentProviderOperation.newUpdate(uri)
        .withSelection(selection, selectionArgs)
        .withValue("group_id", groupId)
        .withValue("status", BcrCardItem.CardStatus.CHANGED_BODY.name())
        .build();

        return operationUpdate;
    }

    /**
     * When deleteContacts is true, the group's contacts are soft-deleted before the group row is
     * removed. When it is false, those contacts are not changed by this method.
     */
    public void deleteGroup(String uuid, boolean deleteContacts) throws BcrDatabaseException {
        if (uuid == null) {
            throw new IllegalArgumentException("groupId is null");
        }
        Cursor cursor = null;
        try {
            if (deleteContacts) {
                deleteGroupsContacts(uuid);
            }
        } finally {
            CloseableUtils.close(cursor);
        }

        Uri uri = GroupsTable.getContentUri(_context);
        final String selection = "_id=?";
        final String[] selectionArgs = new String[] { uuid };
        // A hard delete of the group row, unlike the soft delete used for contacts.
        _safeContentResolver.delete(uri, selection, selectionArgs);
    }

    /**
     * renames a group
     * 
     * @param uuid
     *            id of group
     * @param newName
     *            new group name
     * @return true on success or if the group already has newName, false if
     *         the id is not found or another group with newName exists
     * @throws BcrDatabaseException
     */
    public boolean renameGroup(String uuid, String newName) throws BcrDatabaseException {
        // For example, renaming group 5 to a title that getGroupId already resolves to 5 writes
        // nothing and returns true.
        boolean result = true;
        int existingGroupUuid = getGroupId(newName);
        // Integer.parseInt throws NumberFormatException when uuid is not a decimal integer.
        if (existingGroupUuid != Integer.parseInt(uuid)) {
            if (existingGroupUuid == -1) {
                Uri uri = GroupsTable.getContentUri(_context);
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", newName);
                contentValues.put("title", newName);
                final String selection = "_id = ?";
                final String[] selectionArgs = new String[] { uuid };
                int count = _safeContentResolver.update(uri, contentValues, selection, selectionArgs);
                // Only after exactly one group row changes are its contacts marked CHANGED_BODY,
                // so the new group name gets synced with them.
                if (count == 1) {
                    uri = ContactsTable.getContentUri(_context);
                    contentValues = new ContentValues();
                    contentValues.put("status",
                            BcrCardItem.CardStatus.CHANGED_BODY.name());
                    final String selection2 = "group_id = ?";
                    final String[] selectionArgs2 = new String[] { uuid };
                    int rows = _safeContentResolver.update(uri, contentValues, selection2, selectionArgs2);

                    // Sync starts only when the group actually has contacts to send.
                    if (rows > 0) {
                        SyncService.start(_context);
                    }
                }
                result = count == 1;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Collects the key/value rows stored for one data_id into a map. If a key repeats, the last
     * row the cursor returns overwrites the earlier value.
     */
    public Map<String, String> getRectangles(String uuid) throws BcrDatabaseException {
        Map<String, String> result = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            Uri uri = RectsTable.getContentUri(_context);
            final String[] projection = new String[] { "key",
                    "value" };
            final String selection = "data_id=?";
            final String[] selectionArgs = { uuid };
            cursor = _safeContentResolver.query(uri, projection, selection, selectionArgs, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                result.put(key, value);
            }
        } finally {
            CloseableUtils.close(cursor);
        }
        return result;
    }

	/**
	 * Finds the single MY_BUSINESS_CARDS group, which throws if there is not exactly one, then
	 * reads display_name for each contact in it. Soft-deleted contacts are included, and an entry
	 * is null when no name row is found.
	 */
	public String[] getMyBusinessCardsNames() throws BcrDatabaseException {
		int groupId = findGroupIdByType(GroupsTable.GroupType.MY_BUSINESS_CARDS);
		String[] ids = getContactsIds(Integer.toString(groupId));
		String[] names = new String[ids.length];
		for(int i = 0; i < ids.length; i++) {
			names[i] = DatabaseManager.getInstance().getContactFullName(ids[i]);
		}
		return names;
	}

	/**
	 * Copies the _id of every row from getContacts into an array sized by the cursor count, in
	 * cursor order, and then closes the cursor.
	 */
	private String[] getContactsIds(String groupId) throws BcrDatabaseException {
		String[] ids;
		Cursor cursor = null;
		try {
			cursor = getContacts(groupId);
			ids = new String[cursor.getCount()];
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				ids[i] = cursor.getString(cursor.getColumnIndex("_id"));
			}
		} finally {
			CloseableUtils.close(cursor);
		}
		return ids;
	}

}
