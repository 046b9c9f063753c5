/*
 * Reads and writes contacts, groups, cities and related rows through the app's content provider,
 * using one shared helper. getInstance creates that helper from the first context it is given and
 * reuses it after that, and requireInstance fails until that call has happened. Most reads follow
 * one pattern: build a URI from the stored context, query with a selection and arguments, copy
 * values out of the cursor, and close the cursor in a finally block. Writes use resolver updates
 * or batched ContentProviderOperations, set a sync status on the affected contacts, and then call
 * ChangeNotifier or notifyChange so loaders can refresh. Contacts are deleted softly through the
 * is_delete column, and the active-contact reads filter on it.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.annotation.SuppressLint;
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

import com.mitavik.mobile.bcr.contentprovider.BcrContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager {

    /**
     * Shared helper set by getInstance. It stays null until that method runs, which is why
     * requireInstance throws before then.
     */
    public static DatabaseManager instance;
    public final Context context;
    /**
     * Every query, update, insert, delete and batch in this class goes through this wrapper. The
     * exceptions are the notifyChange calls, which use the context's own resolver.
     */
    public final ContentResolverWrapper resolver;


    public DatabaseManager(Context context) {
        this.context = context;
        this.resolver = new ContentResolverWrapper(context.getContentResolver());
    }

    /**
     * Lazily creates the shared helper. A context passed on a later call is ignored, so the helper
     * keeps the context from the first call.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Use this only where getInstance has already run, for example after application start-up.
     * Otherwise it throws NullPointerException instead of creating a helper.
     */
    public static DatabaseManager requireInstance() {
        if (instance == null) {
            throw new NullPointerException("DbManager instance is null");
        }
        return instance;
    }

    /**
     * Builds a loader with a fixed six-column projection. The URI, selection and sort order are
     * passed as null to ContactsCursorLoader.
     */
    public Loader<Cursor> createContactsLoader(Context context) {

        String[] projection = {
                "_id",
                "time",
                "display_name",
                "is_exported_to_sales_force",
                "organization_company",
                "organization_title",
        };
        ContactsCursorLoader loader = new ContactsCursorLoader(context, null, projection, null, null, null);
        return loader;
    }

    /**
     * Returns true when at least one contact row has this _id. Rows marked deleted still count,
     * because is_delete is not checked here.
     */
    public boolean containsContact(String contactId) throws DatabaseException {
        boolean result = false;
        Cursor cursor = null;

        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"_id"};
            String selection = "_id =? ";
            String[] selectionArgs = {contactId};
            String sortOrder = null;
            cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor.getCount() != 0) {
                result = true;
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Builds one update for a contact, but does not apply it. It sets the contact's group_id and
     * marks the row CHANGED_BODY so the changed group is picked up as a body change.
     * moveContactsToGroup collects these into a single batch.
     */
    public final ContentProviderOperation buildContactGroupUpdate(String contactId, String groupId) {
        Uri uri = ContactContract.getUri(context);
        String selection = "_id=?";
        String[] selectionArgs = {contactId};
        return ContentProviderOperation.newUpdate(uri)
                .withSelection(selection, selectionArgs)
                .withValue("group_id", groupId)
                .withValue("status", SyncState.Status.CHANGED_BODY.name())
                .build();
    }

    /**
     * Reorders groups by permuting their existing sort_order values. Element re[i] is the new
     * position for the row that is currently i-th in sort order. The array must have at least as
     * many entries as there are groups, and each entry must be a valid index. Otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void updateGroupSortOrder(int[] re) throws DatabaseException {
        Uri uri = GroupsTable.getUri(context);
        String[] projection = {"_id", "group_type", "sort_order"};
        String sortOrder = "sort_order";
        Cursor cursor = null;

        try {
            // Sorting by sort_order makes row index i match the current display position that the
            // permutation refers to.
            cursor = resolver.query(uri, projection, null, null, sortOrder);

            String[] identifiers = new String[cursor.getCount()];
            int[] types = new int[cursor.getCount()];
            String[] sortOrders = new String[cursor.getCount()];

            // Row values are copied into parallel arrays before the cursor is closed, because
            // updateSortOrders needs them after this loop.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                identifiers[i] = cursor.getString(cursor.getColumnIndex("_id"));
                types[i] = cursor.getInt(cursor.getColumnIndex("group_type"));
                sortOrders[i] = cursor.getString(cursor.getColumnIndex("sort_order"));
            }

            String[] newSortOrders = new String[cursor.getCount()];
            // Example: current orders are "1","2","3" and re = {2,0,1}. Row 0's "1" moves to slot
            // 2, row 1's "2" to slot 0, and row 2's "3" to slot 1. The result is {"2","3","1"},
            // written back by row identifier.
            for (int i = 0; i < cursor.getCount(); i++) {
                newSortOrders[re[i]] = sortOrders[i];
            }
            updateSortOrders(identifiers, types, newSortOrders);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns every row of the cities table in provider order. An empty table gives an empty list.
     */
    public List<City> getCities() throws DatabaseException {
        List<City> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = CitiesTable.getUri(context);
            cursor = resolver.query(uri, null, null, null, null);
            // cityFromCursor positions the cursor itself, so the loop only passes the index.
            for (int i = 0; i < cursor.getCount(); i++) {
                City city = cityFromCursor(cursor, i);
                result.add(city);
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Builds a loader for the contact list that filters by search text and group and sorts by the
     * chosen field. Each condition is joined with AND, and the arguments are bound in the same
     * order as the conditions were added.
     */
    public CursorLoader createSearchLoader(String id, String query, SortMode sortMode) {
        android.net.Uri contentsUri = ContactsUriProvider.getContactsUri(context);

        String[] projection = {
                "_id",
                "is_exported_to_sales_force",
                "time",
                "display_name",
                "first_name",
                "last_name",
                "organization_company",
                "organization_title"
        };

        List<String> conditions = new ArrayList<>();
        List<String> conditionArgs = new ArrayList<>();

        String selectionNormalized;
        // Each whitespace-separated word of the normalized query becomes its own GLOB condition.
        // Example: if normalization yields "ann lee", the args are "*ann*" and "*lee*", and both
        // words must appear in the data column. SQLite GLOB is case-sensitive, which is why the
        // query is normalized first. A leading space in the normalized text would produce an empty
        // first token and the pattern "**", which matches every row.
        if (!TextUtils.isEmpty(query)) {
            selectionNormalized = SearchTextUtils.normalize(query);
            String[] split = selectionNormalized.split("\\s+");
            for (String it : split) {
                conditions.add("data GLOB ?");
                conditionArgs.add("*" + it + "*");
            }
        }
        // An empty or null group id means no group filter, so all groups are searched.
        if (!TextUtils.isEmpty(id)) {
            conditions.add("group_id =? ");
            conditionArgs.add(id);
        }
        // This condition is always added, so soft-deleted contacts never appear in search results.
        conditions.add("is_delete =? ");
        conditionArgs.add("0");

        final String selection = SearchTextUtils.join(" AND ", conditions.toArray(new String[]{}));
        final String[] selectionArgs = conditionArgs.toArray(new String[]{});

        String sortOrder;
        // A null sort mode leaves the order to the provider's default. Any enum value not listed
        // here throws instead of returning unsorted data.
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
                case DATE:
                    // Date sorting is the only descending order, so the newest contacts come
                    // first.
                    sortOrder = "time DESC";
                    break;
                default:
                    throw new IllegalStateException("Unknown sort mode: " + sortMode);
            }
        } else {
            sortOrder = null;
        }

        return new ContactsCursorLoader(context, contentsUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Reads every group, ordered by sort_order, via queryGroups. Each group includes its display
     * title and contact count.
     */
    public List<GroupContract.ContactGroup> getAllGroups() throws DatabaseException {
        List<GroupContract.ContactGroup> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryGroups();
            for (int i = 0; i < cursor.getCount(); i++) {
                GroupContract.ContactGroup group = groupFromCursor(cursor, i);
                result.add(group);
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Returns true when newTitle is already this group's title, or when exactly one row was
     * renamed. It returns false when another group already uses the title. groupId must be
     * numeric, because Integer.parseInt throws NumberFormatException otherwise.
     */
    public boolean renameGroup(String groupId, String newTitle) throws DatabaseException {
        boolean result = false;
        // Yields -1 when no group has this title. For built-in group titles, findGroupId may throw
        // if the matching type does not resolve to exactly one row.
        int existingGroupId = findGroupId(newTitle);
        if (existingGroupId == Integer.parseInt(groupId)) {
            result = true;
        } else if (existingGroupId == -1) {
            Uri uri = GroupsTable.getUri(context);
            ContentValues cv = new ContentValues();
            cv.put("title", newTitle);
            cv.put("title", newTitle);
            String where = "_id = ?";
            String[] whereArgs = {groupId};

            // The rename counts as successful only when exactly one row matched the _id.
            int updated = resolver.update(uri, cv, where, whereArgs);
            if (updated == 1) {
                result = true;

                // All contacts in the renamed group are marked CHANGED_BODY so their group name is
                // synced again. Listeners are notified only if at least one contact was updated.
                Uri contactsUri = ContactContract.getUri(context);
                ContentValues updateValues = new ContentValues();
                updateValues.put("status", SyncState.Status.CHANGED_BODY.name());
                String contactsQueryWhere = "group_id = ?";
                String[] contactsQueryArgs = {groupId};
                int updateCount = resolver.update(contactsUri, updateValues, contactsQueryWhere, contactsQueryArgs);
                if (updateCount > 0) {
                    ChangeNotifier.notifyChanged();
                }
            }
        }

        return result;
    }

    /**
     * Soft-deletes each contact without a per-row notification. It then sends one notification for
     * contacts, one for groups, and one through ChangeNotifier once the loop finishes. An empty
     * list still sends these notifications.
     */
    @SuppressLint("CheckResult")
    public void markContactsDeleted(List<String> contactIds) throws DatabaseException {
        for (String id : contactIds) {
            markContactDeleted(id, false);
        }
        context.getContentResolver().notifyChange(ContactContract.getUri(context), null);
        context.getContentResolver().notifyChange(GroupContract.getUri(context), null);

        ChangeNotifier.notifyChanged();
    }

    /**
     * Returns an open cursor that the caller must close, as getAllGroups does. The cursor is
     * ordered by sort_order and carries the columns that groupFromCursor reads.
     */
    public Cursor queryGroups() throws DatabaseException {
        Uri uri = GroupContract.getUri(context);
        String[] projection = {"_id", "title", "sort_order", "group_type", "contacts_count"};
        String sortOrder = "sort_order";
        return resolver.query(uri, projection, null, null, sortOrder);
    }

    /**
     * Soft delete: sets is_delete to "1" and status to CHANGED_ALL instead of removing the row.
     * When isNotify is false, the DELETE_WITHOUT_NOTIFY_PARAMETR query parameter is added to the
     * URI. The callers that pass false, markContactsDeleted and removeGroupContacts, send their
     * own notifications once after their loops.
     */
    public void markContactDeleted(String contactId, boolean isNotify) throws DatabaseException {
        Uri uri;
        String selection = "_id =? ";
        if (isNotify) {
            uri = ContactContract.getUri(context);
        } else {
            uri = ContactContract.getUri(context).buildUpon()
                    .appendQueryParameter("DELETE_WITHOUT_NOTIFY_PARAMETR", "")
                    .build();
        }
        String[] selectionArgs = {contactId};
        ContentValues values = new ContentValues();
        values.put("is_delete", "1");
        values.put("status", SyncState.Status.CHANGED_ALL.name());
        resolver.update(uri, values, selection, selectionArgs);
    }

    /**
     * Returns the display_name of the first matching row, or null when no contact has this _id.
     */
    public String getDisplayName(String contactId) throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        String[] projection = {"display_name"};
        String selection = "_id = ? ";
        String[] selectionArgs = {contactId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("display_name"));
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return null;
    }

    /**
     * Wraps the single id in a list so that one-contact moves use the same batch-and-notify path
     * as moveContactsToGroup.
     */
    public void addContactToGroup(String contactId, String groupId) throws DatabaseException {
        List<String> contactsId = Arrays.asList(contactId);
        moveContactsToGroup(contactsId, groupId);
    }

    /**
     * Counts contacts whose is_delete is 0 using a COUNT(*) projection, so the provider returns
     * one row with the total. If no row comes back, the result is 0.
     */
    public int countActiveContacts() throws DatabaseException {
        int result = 0;
        Cursor cursor = null;
        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"COUNT(*)"};
            String selection = "is_delete =? ";
            String[] selectionArgs = {"0"};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Moves the cursor to the given position and builds a group from it. The stored title is
     * passed with its type to GroupsTable.getDisplayTitle, the same mapping getGroupTitle uses, so
     * both return the same text for a group.
     */
    public final GroupContract.ContactGroup groupFromCursor(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        final int groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
        String defaultTitle = cursor.getString(cursor.getColumnIndex("title"));
        String title = GroupsTable.getDisplayTitle(groupType, defaultTitle, context);
        int count = cursor.getInt(cursor.getColumnIndex("contacts_count"));
        return new GroupContract.ContactGroup(id, title, count, groupType);
    }

    /**
     * When deleteContacts is true, the group's contacts are soft-deleted first and the group row
     * is deleted afterwards. When it is false, only the group row is deleted and the contacts'
     * group_id values are left as they are.
     */
    public void deleteGroup(String groupId, boolean deleteContacts) throws DatabaseException {
        if (groupId == null) {
            throw new IllegalArgumentException("groupId is null");
        }
        Cursor cursor = null;
        try {
            if (deleteContacts) {
                removeGroupContacts(groupId);
            }
        } finally {
            StreamCloser.close(cursor);
        }

        Uri uri = GroupsTable.getUri(context);
        String selection = "_id=?";
        String[] selectionArgs = {groupId};
        resolver.delete(uri, selection, selectionArgs);
    }

    /**
     * Looks up the contact's group id and then its display title. A contact with no row in the
     * contact-groups table falls back to group id 1. If no group has the resolved id, the method
     * returns null.
     */
    public String getGroupTitleOfContact(String contactId) throws DatabaseException {
        int groupId = getGroupIdOfContact(contactId);
        return getGroupTitle(Integer.toString(groupId));
    }

    /**
     * Returns the contact's image bytes, or null when the contact id is null, when no photo data
     * row exists, when the stream cannot be opened, or when reading fails with IOException.
     * DatabaseException from the lookups is not caught and reaches the caller.
     */
    public byte[] getContactImage(String contactId) throws DatabaseException {
        if (contactId != null) {
            InputStream imageStream = null;
            try {
                // The photo id is the _id of the contact's first data row, as returned by
                // getPhotoId.
                String photoId = getPhotoId(contactId);
                if (photoId == null) {
                    Logger.warn("DatabaseManager", "getContactImageData failed (photoId is null)");
                    return null;
                }
                // The image URI is the data-authority URI with the photo id appended as a final
                // path segment.
                Uri uri = Uri.withAppendedPath(AuthorityProvider.getUri(context), photoId);
                imageStream = resolver.openInputStream(uri);
                if (imageStream == null) {
                    Logger.warn("DatabaseManager", "getContactImageData failed (imageStream is null)");
                    return null;
                } else {
                    byte[] data = FileReader.readBytes(imageStream);
                    Logger.debug("DatabaseManager", "getContactImageData data size: " + data.length);
                    return data;
                }
            } catch (IOException e) {
                Logger.error("DatabaseManager", "getContactImageData failed", e);
                return null;
            } finally {
                // The stream is closed in every case, including the early return for a null stream
                // and the IOException path.
                StreamCloser.close(imageStream);
            }
        }
        Logger.warn("DatabaseManager", "getContactImageData failed (contactId is null)");
        return null;
    }

    /**
     * Expects the contact row to exist, because the row is read at position 0 without checking the
     * result of moveToPosition. Either name may be null if that column is null.
     */
    public Pair<String, String> getContactName(String contactId) throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        String[] projection = {"first_name", "last_name"};
        String selection = "_id = ? ";
        String[] selectionArgs = {contactId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToPosition(0);
            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            return new Pair<>(firstName, lastName);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Like getContactName, reads the first row directly, so the contact must exist.
     */
    public String getCompany(String contactId) throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        String[] projection = {"organization_company"};
        String selection = "_id = ? ";
        String[] selectionArgs = {contactId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToPosition(0);
            return cursor.getString(cursor.getColumnIndex("organization_company"));
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Also reads position 0 unchecked, so the caller must pass an existing contact id.
     */
    public String getJobTitle(String contactId) throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        String[] projection = {"organization_title"};
        String selection = "_id = ? ";
        String[] selectionArgs = {contactId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToPosition(0);
            return cursor.getString(cursor.getColumnIndex("organization_title"));
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Queries all columns of the raw-contact rows for one raw contact and turns them into bundles
     * with RawDataParser. The cursor is closed right after parsing returns, so the parser has to
     * copy out everything it needs.
     */
    public ArrayList<Bundle> getRawContactData(String rawContactId, boolean isSalesForceMode) throws DatabaseException {
        Uri uri = RawContactsTable.getUri(context);
        String selection = "raw_contact_id = ? ";
        String[] selectionArgs = {rawContactId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, null);
            return RawDataParser.parseRawData(cursor, isSalesForceMode);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns the icon blob of the group, or null when the group does not exist or its icon column
     * is null.
     */
    public byte[] getGroupIcon(String groupId) throws DatabaseException {
        byte[] result = null;
        Cursor cursor = null;
        try {
            Uri uri = GroupsTable.getUri(context);
            String[] projection = {"icon"};
            String selection = "_id = ? ";
            String[] selectionArgs = {groupId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                result = cursor.getBlob(cursor.getColumnIndex("icon"));
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Titles that GroupsTable recognizes as one of the three built-in types are resolved by group
     * type, so these groups are found whatever their stored title is. All other titles are matched
     * exactly against the title column.
     */
    public int findGroupId(String groupTitle) throws DatabaseException {
        GroupsTable.GroupType type = GroupsTable.findType(context, groupTitle);
        switch (type) {
            case MY_BUSINESS_CARDS:
            case INBOX_CARDS:
            case UNSORTED:
                return findGroupIdByType(type);
            default:
                return findGroupIdByTitle(groupTitle);
        }
    }

    /**
     * Returns the display title for a group id, or null when the id has no row. Built-in types go
     * through the same getDisplayTitle mapping that groupFromCursor uses.
     */
    public String getGroupTitle(String groupId) throws DatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = GroupsTable.getUri(context);
            String[] projection = {"title", "group_type"};
            String selection = "_id =? ";
            String[] selectionArgs = {groupId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToPosition(0);
            int type = cursor.getInt(cursor.getColumnIndex("group_type"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            return GroupsTable.getDisplayTitle(type, title, context);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns the _id of the first data row of this contact whose value_black is set, or null if
     * there is none.
     */
    public String getBlackContactDataId(String contactId) throws DatabaseException {
        String id = null;
        Cursor contactData = null;
        try {
            Uri contactDataUri = AuthorityProvider.getUri(context);
            String[] projection = {"_id"};
            String selection = "contact_id = ? AND value_black IS NOT NULL";
            String[] selectionArgs = {contactId};
            contactData = resolver.query(contactDataUri, projection, selection, selectionArgs, null);
            if (contactData.moveToFirst()) {
                id = contactData.getString(0);
            }
        } finally {
            StreamCloser.close(contactData);
        }
        return id;
    }

    /**
     * Returns the _id of the contact's first data row, with no further filter. getContactImage
     * uses this id to build the image URI.
     */
    public String getPhotoId(String contactId) throws DatabaseException {
        String id = null;
        Cursor contactData = null;
        try {
            Uri contactDataUri = AuthorityProvider.getUri(context);
            String[] projection = {"_id"};
            String selection = "contact_id =? ";
            String[] selectionArgs = {contactId};
            contactData = resolver.query(contactDataUri, projection, selection, selectionArgs, null);
            if (contactData.moveToFirst()) {
                id = contactData.getString(0);
            }
        } finally {
            StreamCloser.close(contactData);
        }
        return id;
    }

    /**
     * Collects the key/value rows attached to one data id into a map. If a key appears more than
     * once, the row read last wins, and no rows give an empty map.
     */
    public Map<String, String> getContactData(String id) throws DatabaseException {
        Map<String, String> result = new HashMap<>();
        Cursor cursor = null;

        try {
            Uri uri = RectsTable.buildRectsUri(context);
            String[] projection = {"key", "value"};
            String selection = "data_id=?";
            String[] args = {id};
            cursor = resolver.query(uri, projection, selection, args, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                result.put(key, value);
            }

        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Returns the stored sales_force_data blob, or null when the contact is missing or the column
     * is null.
     */
    public byte[] getSalesForceData(String contactId) throws DatabaseException {
        byte[] result = null;
        Cursor cursor = null;
        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"sales_force_data"};
            String selection = "_id =?";
            String[] selectionArgs = new String[]{contactId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                result = cursor.getBlob(cursor.getColumnIndex("sales_force_data"));
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Reads the flag from row 0 without checking that the row exists. Only the value 1 counts as
     * exported, and any other integer returns false.
     */
    public boolean isExportedToSalesForce(String contactId) throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        String[] projection = {"is_exported_to_sales_force"};
        String selection = "_id = ? ";
        String[] selectionArgs = {contactId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToPosition(0);
            return cursor.getInt(cursor.getColumnIndex("is_exported_to_sales_force")) == 1;
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * The query runs before the try block, so the cursor is only closed once the query has
     * returned it. Starting with moveToFirst and stopping at isAfterLast walks every active
     * contact, and an empty result gives an empty list.
     */
    public List<String> getActiveContactIds() throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        List<String> contactIds = new ArrayList<>();
        String[] projection = {"_id"};
        String selection = "is_delete = ? ";
        String[] selectionArgs = {"0"};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                contactIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
            return contactIds;
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Reads geo_group from the contact-groups table keyed by the contact's _id. It returns null
     * when there is no row.
     */
    public String getGeoGroup(String contactId) throws DatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactGroupsTable.getUri(context);
            String[] projection = {"geo_group"};
            String selection = "_id =? ";
            String[] selectionArgs = {contactId};

            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns an open cursor over all raw-contact rows and columns, and the caller is responsible
     * for closing it.
     */
    public Cursor queryRawContacts() throws DatabaseException {
        Uri uri = RawContactsTable.getUri(context);
        return resolver.query(uri, null, null, null, null);
    }

    /**
     * Returns the time column as stored, as a string, or null when the contact does not exist.
     */
    public String getContactTime(String contactId) throws DatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"time"};
            String selection = "_id =?";
            String[] selectionArgs = new String[]{contactId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns the new group's id, or null when a group with this title already exists or the
     * insert returns no URI. The id is the last path segment of the returned URI: a URI ending in
     * /12 yields "12".
     */
    public String createGroup(String groupTitle) throws DatabaseException {
        String groupId = null;
        if (findGroupId(groupTitle) != -1) {
            Logger.info("DatabaseManager", "group exist");
        } else {
            Uri uri = GroupsTable.getUri(context);
            ContentValues values = new ContentValues();
            values.put("title", groupTitle);
            Uri result = resolver.insert(uri, values);
            if (result != null) {
                groupId = result.getLastPathSegment();
            }
        }
        return groupId;
    }

    /**
     * Applies one update per contact in a single batch to the provider's authority, then notifies
     * once. An empty list still applies an empty batch and notifies.
     */
    public void moveContactsToGroup(List<String> ids, String toId) {
        BatchOperations batchOperations = new BatchOperations();
        for (String contactId : ids) {
            ContentProviderOperation update = buildContactGroupUpdate(contactId, toId);
            batchOperations.add(update);
        }
        batchOperations.applyTo(resolver, BcrContentProvider.getAuthority(context));
        ChangeNotifier.notifyChanged();
    }

    /**
     * Counts every contact row, including soft-deleted ones. countActiveContacts gives the count
     * that excludes them.
     */
    public int countAllContacts() throws DatabaseException {
        int result = 0;
        Cursor cursor = null;
        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"COUNT(*)"};
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Returns the stored latitude and longitude of the contact, or null when the contact row does
     * not exist.
     */
    public GeoLocation getGeoLocation(String contactId) throws DatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"geo_latitude_number", "geo_longitude_number"};
            String selection = "_id =?";
            String[] selectionArgs = new String[]{contactId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (!cursor.moveToFirst()) {
                return null;
            }

            double lat = cursor.getDouble(cursor.getColumnIndex("geo_latitude_number"));
            double lon = cursor.getDouble(cursor.getColumnIndex("geo_longitude_number"));
            return new GeoLocation(lat, lon);
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Looks up built-in groups by their numeric type. Exactly one row must have that type,
     * otherwise IllegalStateException is thrown. SIMPLE is rejected because any number of ordinary
     * groups can share it.
     */
    public final int findGroupIdByType(GroupsTable.GroupType type) throws DatabaseException {
        if (type == GroupsTable.GroupType.SIMPLE) {
            throw new IllegalArgumentException("GroupType.SIMPLE is invalid argument");
        }
        Uri uri = GroupsTable.getUri(context);
        String[] projection = {"_id"};
        String selection = "group_type =? ";
        String[] selectionArgs = {Integer.toString(type.type)};

        Cursor cursor = null;
        try {

            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.getCount() != 1) {
                throw new IllegalStateException("Groups count is not equal 1");
            }
            cursor.moveToPosition(0);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns the _id of the first group with this exact title, or -1 when none matches.
     * createGroup and renameGroup rely on -1 meaning the title is free.
     */
    public final int findGroupIdByTitle(String groupTitle) throws DatabaseException {
        int result = -1;
        Uri uri = GroupsTable.getUri(context);
        String[] projection = {"_id"};
        String selection = "title =? ";
        String[] selectionArgs = {groupTitle};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);

            if (cursor.getCount() != 0) {
                cursor.moveToPosition(0);
                result = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            StreamCloser.close(cursor);
        }
        return result;
    }

    /**
     * Builds a loader over the group list with the same projection and sort order as queryGroups,
     * so rows from either source can be read by groupFromCursor.
     */
    public Loader<Cursor> createGroupsLoader() {
        Uri uri = GroupContract.getUri(context);
        String[] projection = {"_id", "title", "sort_order", "group_type", "contacts_count"};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "sort_order";
        ContactsCursorLoader loader = new ContactsCursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
        return loader;
    }

    /**
     * Returns the group id from the contact-groups table for this contact, or 1 when the contact
     * has no row there.
     */
    public int getGroupIdOfContact(String contactId) throws DatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactGroupsTable.getUri(context);
            String[] projection = {"group_id"};
            String selection = "_id =? ";
            String[] selectionArgs = {contactId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 1;
            }
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Soft-deletes every contact in the group, one at a time and without per-row notifications.
     * The two notifyChange calls sit in the finally block so observers are told even if a deletion
     * throws partway through the loop.
     */
    public void removeGroupContacts(String groupId) throws DatabaseException {
        Cursor cursor = null;
        try {
            Uri uri = ContactContract.getUri(context);
            String[] projection = {"_id"};
            String selection = "group_id =? ";
            String[] selectionArgs = {groupId};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                markContactDeleted(id, false);
            }

        } finally {
            context.getContentResolver().notifyChange(ContactContract.getUri(context), null);
            context.getContentResolver().notifyChange(GroupContract.getUri(context), null);
            StreamCloser.close(cursor);
        }
    }

    /**
     * Sets group_id and marks the row CHANGED_BODY. With a null contactId the selection stays
     * null, so every contact row gets the group and the status change.
     */
    public void setContactGroup(String contactId, String groupId) throws DatabaseException {
        Uri uri = ContactContract.getUri(context);
        String selection = null;
        String[] selectionArgs = null;
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("status", SyncState.Status.CHANGED_BODY.name());
        if (contactId != null) {
            selection = "_id =? ";
            selectionArgs = new String[]{contactId};
        }
        resolver.update(uri, values, selection, selectionArgs);
        ChangeNotifier.notifyChanged();
    }

    /**
     * Moves the cursor to the given position and copies one row of the cities table into a new
     * City. The cursor must contain all seven columns read here.
     */
    public final City cityFromCursor(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        City city = new City();
        city.id = cursor.getString(cursor.getColumnIndex("_id"));
        city.city = cursor.getString(cursor.getColumnIndex("city"));
        city.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
        city.latitude = cursor.getDouble(cursor.getColumnIndex("geo_latitude"));
        city.longitude = cursor.getDouble(cursor.getColumnIndex("geo_longitude"));
        city.name = cursor.getString(cursor.getColumnIndex("name"));
        city.stateCode = cursor.getString(cursor.getColumnIndex("state_code"));
        return city;
    }

    /**
     * The three arrays are parallel and indexed together. types and sortOrders must be at least as
     * long as identifiers. Only groups of the SIMPLE type are written, so built-in groups keep
     * their stored sort_order even when their slot in the array changes.
     */
    public void updateSortOrders(String[] identifiers, int[] types, String[] sortOrders) {
        BatchOperations batchOperations = new BatchOperations();
        for (int i = 0; i < identifiers.length; i++) {

            if (types[i] == GroupsTable.GroupType.SIMPLE.type) {
                Uri uri = GroupsTable.getUri(context);
                String selection = "_id=?";
                String[] selectionArgs = new String[]{identifiers[i]};
                ContentProviderOperation update = ContentProviderOperation.newUpdate(uri)
                        .withSelection(selection, selectionArgs)
                        .withValue("sort_order", sortOrders[i])
                        .build();

                batchOperations.add(update);
            }
        }
        // All queued updates are applied together in one batch against the provider's authority.
        batchOperations.applyTo(resolver, BcrContentProvider.getAuthority(context));
    }
}
