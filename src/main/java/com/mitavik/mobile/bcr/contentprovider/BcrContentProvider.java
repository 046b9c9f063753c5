package com.mitavik.mobile.bcr.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the card database of DatabaseHelper under content://&lt;authority&gt;/content/&lt;from&gt;,
 * where &lt;from&gt; is a table name or, for queries, a raw join expression that becomes the FROM
 * clause as it is (see ContactsJoinGroupsTable, GroupsWithCounterTable, SearchTable). A third
 * segment is a row _id. Callers build these uris themselves; the *Table classes hold them.
 * <p>
 * What the provider adds to plain SQL:
 * <ul>
 * <li>Writes notify their table's uri and the uris that show the same rows (the joins), unless the
 * uri carries one of the *_WITHOUT_NOTIFY_* query parameters. Cursors are registered on the
 * content root, so every loader reloads after any notified change.</li>
 * <li>applyBatch runs all operations in one transaction (back-references work as usual) and sends
 * the notifications once, after the commit.</li>
 * <li>In a join, a bare _id is qualified with the first joined table that has an _id column.
 * contacts_count in a projection over groups counts the joined contacts per group.</li>
 * <li>The fts row of a contact is rebuilt whenever its data rows change or its name columns are
 * written. display_name, first_name, last_name, organization_company and organization_title
 * are derived from the StructuredName and Organization data rows when the data rows change.</li>
 * <li>An insert into groups whose title already exists (or names a special group, or is empty)
 * returns the existing group instead of failing. A new group without a sort_order gets the next
 * one after the user groups.</li>
 * <li>photos/&lt;id&gt; opened as a file yields the stored image BLOB.</li>
 * </ul>
 * Every operation holds DatabaseHelper's non-exclusive lock, so a backup or restore that holds
 * the exclusive lock waits for running operations and blocks new ones.
 */
public class BcrContentProvider extends ContentProvider {

    private static final String LOG_TAG = "BcrContentProvider";

    /**
     * The query parameters that turn off change notification for one insert, update or delete.
     * Only their presence counts; callers pass an empty value. The names are those the callers
     * use, including the spelling of the delete one. Any of the three suppresses notification of
     * any write, because DatabaseManager.deleteContact marks a contact deleted with an update
     * through a uri that carries the delete parameter.
     */
    public static final String INSERT_WITHOUT_NOTIFY_PARAMETER = "INSERT_WITHOUT_NOTIFY_PARAMETER";
    public static final String UPDATE_WITHOUT_NOTIFY_PARAMETER = "UPDATE_WITHOUT_NOTIFY_PARAMETER";
    public static final String DELETE_WITHOUT_NOTIFY_PARAMETER = "DELETE_WITHOUT_NOTIFY_PARAMETR";

    private static final String[] WITHOUT_NOTIFY_PARAMETERS = {
            INSERT_WITHOUT_NOTIFY_PARAMETER, UPDATE_WITHOUT_NOTIFY_PARAMETER, DELETE_WITHOUT_NOTIFY_PARAMETER };

    private static final String CONTENT_PATH = "content";

    private static final String CONTACTS = "contacts";
    private static final String DATA = "data";
    private static final String GROUPS = "groups";
    private static final String PHOTOS = "photos";
    private static final String RECTS = "rects";
    private static final String GEO_GROUPS = "geo_groups";
    private static final String FTS = "fts";

    private static final String ID = "_id";
    private static final String CONTACTS_COUNT = "contacts_count";

    /**
     * The contacts columns that are derived from the data rows; they are also part of the
     * contact's full-text row, so a write to any of them rebuilds it.
     */
    private static final String[] CONTACT_NAME_COLUMNS = {
            "display_name", "first_name", "last_name", "organization_company", "organization_title" };

    private static final String[] DATA_TEXT_COLUMNS = {
            "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8",
            "data9", "data10", "data11", "data12", "data13", "data14" };

    /**
     * Which dataN columns of a data row go into the full-text row, by mimetype. Other mimetypes
     * (e-mail, website, note, nickname, IM, event, ...) contribute data1. Type and label columns
     * are left out, so the index holds no type numbers.
     */
    private static final Map<String, int[]> SEARCHABLE_DATA_COLUMNS = new ConcurrentHashMap<String, int[]>();

    static {
        // display name, given, family, prefix, middle, suffix and the three phonetic names
        SEARCHABLE_DATA_COLUMNS.put(StructuredName.CONTENT_ITEM_TYPE, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        // company, title, department, job description, office location
        SEARCHABLE_DATA_COLUMNS.put(Organization.CONTENT_ITEM_TYPE, new int[] { 1, 4, 5, 6, 9 });
        // formatted address, street, PO box, neighborhood, city, region, postcode, country
        SEARCHABLE_DATA_COLUMNS.put(StructuredPostal.CONTENT_ITEM_TYPE, new int[] { 1, 4, 5, 6, 7, 8, 9, 10 });
    }

    private static final int[] DEFAULT_SEARCHABLE_DATA_COLUMNS = { 1 };

    /**
     * Photos are read in pieces, so an image larger than a cursor window still opens.
     */
    private static final int PHOTO_CHUNK_SIZE = 512 * 1024;

    private static final Pattern FIRST_TABLE = Pattern.compile("^\\s*(\\w+)");
    private static final Pattern JOINED_TABLE = Pattern.compile("\\bJOIN\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TABLE_NAME = Pattern.compile("\\w+");
    private static final Pattern ROW_ID = Pattern.compile("\\d+");

    /**
     * Set while a transaction of this provider is open on the current thread: the batch, or the
     * single write. Operations of a batch call insert, update and delete on the same thread, so
     * they see it and join the batch instead of opening their own transaction.
     */
    private final ThreadLocal<WriteState> _writeState = new ThreadLocal<WriteState>();

    /**
     * Column names by table, read once with PRAGMA table_info.
     */
    private final Map<String, Set<String>> _tableColumns = new ConcurrentHashMap<String, Set<String>>();

    /**
     * The authority is derived from the package, so flavours with another application id get
     * their own. The manifest declares the provider with "${applicationId}.contentprovider".
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".contentprovider";
    }

    @Override
    public boolean onCreate() {
        // The database is opened on first use: its file lives on external storage, which may not
        // be ready (or permitted) when the process starts.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        Target target;
        try {
            target = Target.parse(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (PHOTOS.equals(target.from) && target.rowId != null) {
            return "image/jpeg";
        }
        String name = target.isSingleTable() ? target.from : "join";
        return (target.rowId == null ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
                + getAuthority(getContext()) + "." + name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target target = Target.parse(uri);
        DatabaseHelper helper = getHelper();
        helper.acquireNonExclusiveLock();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            boolean join = !target.isSingleTable();
            String idOwner = join ? findIdOwner(db, target) : null;

            boolean grouped = false;
            String[] columns = null;
            if (projection != null) {
                columns = new String[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    String trimmed = column.trim();
                    if (CONTACTS_COUNT.equalsIgnoreCase(trimmed) && target.tables.contains(GROUPS)) {
                        if (target.tables.contains(CONTACTS)) {
                            // The join decides which contacts count (GroupsWithCounterTable joins
                            // only those not deleted); COUNT of a column skips the NULL row that a
                            // LEFT JOIN gives an empty group.
                            columns[i] = "COUNT(contacts._id) AS " + CONTACTS_COUNT;
                            grouped = true;
                        } else {
                            columns[i] = "(SELECT COUNT(*) FROM contacts WHERE contacts.group_id = groups._id"
                                    + " AND contacts.is_delete = 0) AS " + CONTACTS_COUNT;
                        }
                    } else if (join && ID.equalsIgnoreCase(trimmed)) {
                        columns[i] = idOwner + "._id AS _id";
                    } else if (join) {
                        columns[i] = qualifyId(column, idOwner);
                    } else {
                        columns[i] = column;
                    }
                }
            }

            Selection where = new Selection(join ? qualifyId(selection, idOwner) : selection, selectionArgs);
            if (target.rowId != null) {
                where.and((join ? idOwner + "." : "") + "_id = ?", target.rowId);
            }
            String groupBy = grouped ? "groups._id" : null;
            String orderBy = join ? qualifyId(sortOrder, idOwner) : sortOrder;

            Cursor cursor = db.query(target.from, columns, where.text, where.args, groupBy, null, orderBy);
            try {
                // Fills the first window now, while the lock keeps a restore from swapping the file.
                cursor.getCount();
            } catch (RuntimeException e) {
                cursor.close();
                throw e;
            }
            cursor.setNotificationUri(getContext().getContentResolver(), getContentRootUri(getContext()));
            return cursor;
        } finally {
            helper.releaseNonExclusiveLock();
        }
    }

    @Override
    public Uri insert(final Uri uri, ContentValues initialValues) {
        final Target target = Target.parseWritable(uri);
        if (target.rowId != null) {
            throw new IllegalArgumentException("Insert takes a table uri, not a row uri: " + uri);
        }
        final ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        long id = write(uri, new Write<Long>() {
            @Override
            public Long run(SQLiteDatabase db, WriteState state) {
                return insertRow(db, state, target.from, values);
            }
        });
        return ContentUris.withAppendedId(getBaseUri(uri), id);
    }

    @Override
    public int update(final Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        final Target target = Target.parseWritable(uri);
        final ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        final Selection where = new Selection(selection, selectionArgs);
        if (target.rowId != null) {
            where.and("_id = ?", target.rowId);
        }
        return write(uri, new Write<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db, WriteState state) {
                return updateRows(db, state, target.from, values, where);
            }
        });
    }

    @Override
    public int delete(final Uri uri, String selection, String[] selectionArgs) {
        final Target target = Target.parseWritable(uri);
        final Selection where = new Selection(selection, selectionArgs);
        if (target.rowId != null) {
            where.and("_id = ?", target.rowId);
        }
        return write(uri, new Write<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db, WriteState state) {
                return deleteRows(db, state, target.from, where);
            }
        });
    }

    /**
     * All operations run in one transaction: either all of them are applied or, when one throws,
     * none. Notifications of the operations are collected and sent once after the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        if (_writeState.get() != null) {
            // already inside a transaction of this provider on this thread
            return super.applyBatch(operations);
        }
        DatabaseHelper helper = getHelper();
        WriteState state;
        ContentProviderResult[] results;
        helper.acquireNonExclusiveLock();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            state = new WriteState(db);
            db.beginTransaction();
            _writeState.set(state);
            try {
                results = super.applyBatch(operations);
                updateChangedContacts(state);
                db.setTransactionSuccessful();
            } finally {
                _writeState.remove();
                db.endTransaction();
            }
        } finally {
            helper.releaseNonExclusiveLock();
        }
        sendNotifications(state);
        return results;
    }

    /**
     * Opens content/photos/&lt;id&gt; for reading: the stream yields photos.value of that row.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target target;
        try {
            target = Target.parse(uri);
        } catch (IllegalArgumentException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        if (!PHOTOS.equals(target.from) || target.rowId == null) {
            throw new FileNotFoundException("No file at " + uri);
        }
        if (mode != null && !"r".equals(mode)) {
            throw new FileNotFoundException("Photos are read-only, mode " + mode + ": " + uri);
        }
        byte[] photo;
        try {
            photo = readPhoto(target.rowId);
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, "openFile failed: " + uri, e);
            throw new FileNotFoundException("Reading " + uri + " failed: " + e.getMessage());
        }
        if (photo == null) {
            throw new FileNotFoundException("No photo at " + uri);
        }
        return openReadable(photo);
    }

    // ---------------------------------------------------------------- writes

    private interface Write<T> {
        T run(SQLiteDatabase db, WriteState state);
    }

    /**
     * Runs one insert, update or delete. Inside a batch it joins the batch's transaction;
     * otherwise it gets its own, which also covers the derived columns and the fts rows, and its
     * notifications are sent after the commit.
     */
    private <T> T write(Uri uri, Write<T> work) {
        boolean notify = !hasWithoutNotifyParameter(uri);
        WriteState batch = _writeState.get();
        if (batch != null) {
            boolean batchNotify = batch.notify;
            batch.notify = notify;
            try {
                return work.run(batch.db, batch);
            } finally {
                batch.notify = batchNotify;
            }
        }

        DatabaseHelper helper = getHelper();
        WriteState state;
        T result;
        helper.acquireNonExclusiveLock();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            state = new WriteState(db);
            state.notify = notify;
            db.beginTransaction();
            _writeState.set(state);
            try {
                result = work.run(db, state);
                updateChangedContacts(state);
                db.setTransactionSuccessful();
            } finally {
                _writeState.remove();
                db.endTransaction();
            }
        } finally {
            helper.releaseNonExclusiveLock();
        }
        sendNotifications(state);
        return result;
    }

    private long insertRow(SQLiteDatabase db, WriteState state, String table, ContentValues values) {
        if (GROUPS.equals(table)) {
            return insertGroup(db, state, values);
        }
        if (CONTACTS.equals(table)) {
            ensureGeoGroup(db, state, values);
        }
        long id = db.insertOrThrow(table, null, values);
        if (CONTACTS.equals(table)) {
            // a new contact needs its fts row, or the list (a join with fts) would not show it
            state.textChangedContacts.add(id);
        } else if (DATA.equals(table)) {
            Long contactId = values.getAsLong("raw_contact_id");
            if (contactId != null) {
                state.dataChangedContacts.add(contactId);
            }
        }
        addNotifications(state, table);
        return id;
    }

    /**
     * Returns the id of the group this title stands for, inserting a group only for a new title.
     * An empty or missing title stands for the unsorted group, and a special group's name (its
     * localized title or its system name, e.g. what VCardHelper passes for cards without a group)
     * for that special group, whose stored title is NULL.
     */
    private long insertGroup(SQLiteDatabase db, WriteState state, ContentValues values) {
        String title = values.getAsString("title");
        GroupsTable.GroupType type = TextUtils.isEmpty(title)
                ? GroupsTable.GroupType.UNSORTED : getGroupType(title);
        long existing = type == GroupsTable.GroupType.SIMPLE
                ? findGroupIdByTitle(db, title) : findGroupIdByType(db, type);
        if (existing != -1) {
            return existing;
        }
        if (TextUtils.isEmpty(title)) {
            throw new SQLiteConstraintException("Group without a title and no unsorted group to use");
        }
        if (values.get("sort_order") == null) {
            // DatabaseManager.changeOrder reorders by moving the groups' sort_order values, so a
            // new group comes after the other user groups with a value of its own.
            values.put("sort_order", nextGroupSortOrder(db));
        }
        long id = db.insertOrThrow(GROUPS, null, values);
        addNotifications(state, GROUPS);
        return id;
    }

    private int updateRows(SQLiteDatabase db, WriteState state, String table, ContentValues values, Selection where) {
        if (GROUPS.equals(table)) {
            checkNoSpecialGroups(db, where);
        } else if (CONTACTS.equals(table)) {
            ensureGeoGroup(db, state, values);
            if (containsAny(values, CONTACT_NAME_COLUMNS)) {
                state.textChangedContacts.addAll(selectIds(db, CONTACTS, ID, where));
            }
        } else if (DATA.equals(table)) {
            // the contacts that lose rows and the one that may gain them
            state.dataChangedContacts.addAll(selectIds(db, DATA, "raw_contact_id", where));
            Long newContactId = values.getAsLong("raw_contact_id");
            if (newContactId != null) {
                state.dataChangedContacts.add(newContactId);
            }
        }
        int count = db.update(table, values, where.text, where.args);
        if (count > 0) {
            addNotifications(state, table);
        }
        return count;
    }

    private int deleteRows(SQLiteDatabase db, WriteState state, String table, Selection where) {
        if (GROUPS.equals(table)) {
            checkNoSpecialGroups(db, where);
            moveContactsOfDeletedGroups(db, state, where);
        } else if (DATA.equals(table)) {
            state.dataChangedContacts.addAll(selectIds(db, DATA, "raw_contact_id", where));
        }
        // "1" makes SQLite report the number of rows when everything is deleted
        int count = db.delete(table, where.text != null ? where.text : "1", where.args);
        if (count > 0) {
            addNotifications(state, table);
            if (CONTACTS.equals(table)) {
                // their data, photos and rects went with them (ON DELETE CASCADE), their fts rows
                // through the delete trigger
                addNotifications(state, DATA);
                addNotifications(state, PHOTOS);
                addNotifications(state, RECTS);
            }
        }
        return count;
    }

    /**
     * contacts.geo_group references geo_groups(name), so a contact may only name a place that
     * exists. A place named by a contact write that is not there yet is added with its name only
     * (the sync fills in the rest by name). An empty name is stored as NULL.
     */
    private void ensureGeoGroup(SQLiteDatabase db, WriteState state, ContentValues values) {
        if (!values.containsKey("geo_group")) {
            return;
        }
        String name = values.getAsString("geo_group");
        if (name == null) {
            return;
        }
        if (name.length() == 0) {
            values.putNull("geo_group");
            return;
        }
        ContentValues geoGroup = new ContentValues();
        geoGroup.put("name", name);
        if (db.insertWithOnConflict(GEO_GROUPS, null, geoGroup, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
            addNotifications(state, GEO_GROUPS);
        }
    }

    /**
     * The triggers of groups end the whole transaction (RAISE(ROLLBACK)) on a change to a special
     * group. The same rule is checked here first, so the caller gets a plain constraint error and
     * the transaction stays usable.
     */
    private static void checkNoSpecialGroups(SQLiteDatabase db, Selection where) {
        Selection special = new Selection(where.text, where.args)
                .and("group_type != ?", Integer.toString(GroupsTable.GroupType.SIMPLE.type));
        Cursor cursor = db.query(GROUPS, new String[] { "COUNT(*)" }, special.text, special.args, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                throw new SQLiteConstraintException("Special groups can not be updated or removed");
            }
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    /**
     * contacts.group_id references groups(_id) with no ON DELETE action, so a group is only
     * removable once no contact (deleted ones included) points to it. The contacts of the groups
     * about to be removed go to the unsorted group. Their status records the change for sync:
     * ACTUAL becomes CHANGED_BODY and ALTERED_IMAGE becomes CHANGED_ALL, so a pending image upload
     * is kept.
     */
    private void moveContactsOfDeletedGroups(SQLiteDatabase db, WriteState state, Selection where) {
        long unsortedId = findGroupIdByType(db, GroupsTable.GroupType.UNSORTED);
        if (unsortedId == -1) {
            return;
        }
        String groups = "SELECT _id FROM groups WHERE " + (where.text != null ? "(" + where.text + ")" : "1");
        SQLiteStatement statement = db.compileStatement("UPDATE contacts SET group_id = ?,"
                + " status = CASE status WHEN ? THEN ? WHEN ? THEN ? ELSE status END"
                + " WHERE group_id IN (" + groups + ")");
        try {
            statement.bindLong(1, unsortedId);
            statement.bindString(2, BcrCardItem.CardStatus.ACTUAL.name());
            statement.bindString(3, BcrCardItem.CardStatus.CHANGED_BODY.name());
            statement.bindString(4, BcrCardItem.CardStatus.ALTERED_IMAGE.name());
            statement.bindString(5, BcrCardItem.CardStatus.CHANGED_ALL.name());
            if (where.args != null) {
                for (int i = 0; i < where.args.length; i++) {
                    statement.bindString(6 + i, where.args[i]);
                }
            }
            if (statement.executeUpdateDelete() > 0) {
                addNotifications(state, CONTACTS);
            }
        } finally {
            statement.close();
        }
    }

    // ---------------------------------------------------------------- derived columns and fts

    /**
     * Runs inside the transaction, after the operations: contacts whose data rows changed get
     * their name columns derived again, and those and the contacts whose name columns were written
     * get their fts row rebuilt.
     */
    private void updateChangedContacts(WriteState state) {
        for (Long contactId : state.dataChangedContacts) {
            updateContact(state.db, contactId, true);
        }
        for (Long contactId : state.textChangedContacts) {
            if (!state.dataChangedContacts.contains(contactId)) {
                updateContact(state.db, contactId, false);
            }
        }
        state.dataChangedContacts.clear();
        state.textChangedContacts.clear();
    }

    private void updateContact(SQLiteDatabase db, long contactId, boolean deriveNameColumns) {
        String[] idArgs = { Long.toString(contactId) };
        String[] names = new String[CONTACT_NAME_COLUMNS.length];
        Cursor contact = db.query(CONTACTS, CONTACT_NAME_COLUMNS, "_id = ?", idArgs, null, null, null);
        try {
            if (!contact.moveToFirst()) {
                // deleted meanwhile; the trigger removed its fts row
                deleteFtsRows(db, contactId);
                return;
            }
            for (int i = 0; i < names.length; i++) {
                names[i] = contact.getString(i);
            }
        } finally {
            CloseableUtils.close(contact);
        }

        // a LinkedHashSet, because the names appear in the data rows and in the contact's columns
        Set<String> text = new LinkedHashSet<String>();
        String[] nameRow = null;
        String[] organizationRow = null;
        Cursor data = db.query(DATA, DATA_TEXT_COLUMNS, "raw_contact_id = ?", idArgs, null, null,
                "is_primary DESC, _id");
        try {
            while (data.moveToNext()) {
                String mimetype = data.getString(0);
                String[] row = new String[DATA_TEXT_COLUMNS.length];
                for (int i = 1; i < row.length; i++) {
                    row[i] = data.getString(i);
                }
                if (nameRow == null && StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    nameRow = row;
                } else if (organizationRow == null && Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    organizationRow = row;
                }
                addSearchableText(text, mimetype, row);
            }
        } finally {
            CloseableUtils.close(data);
        }

        if (deriveNameColumns) {
            names = deriveNameColumns(nameRow, organizationRow);
            ContentValues values = new ContentValues();
            for (int i = 0; i < names.length; i++) {
                values.put(CONTACT_NAME_COLUMNS[i], names[i]);
            }
            db.update(CONTACTS, values, "_id = ?", idArgs);
        }
        for (String name : names) {
            text.add(name);
        }

        deleteFtsRows(db, contactId);
        ContentValues fts = new ContentValues();
        fts.put("contact_id", contactId);
        fts.put("data", StringUtils.normalize(StringUtils.joinStrings(" ", text.toArray(new String[0]))));
        db.insertOrThrow(FTS, null, fts);
    }

    /**
     * fts columns have no type affinity, so a contact_id stored as a number does not equal the
     * same id passed as a text argument. The id is stored as a number (what the delete trigger
     * and the joins compare with) and matched here in both forms.
     */
    private static void deleteFtsRows(SQLiteDatabase db, long contactId) {
        SQLiteStatement statement = db.compileStatement("DELETE FROM fts WHERE contact_id IN (?, ?)");
        try {
            statement.bindLong(1, contactId);
            statement.bindString(2, Long.toString(contactId));
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Values for CONTACT_NAME_COLUMNS from the first StructuredName and Organization rows (primary
     * rows first). The display name is the row's own DISPLAY_NAME, or else given, middle and
     * family name joined by spaces with the suffix after a comma, as ContactSaver composes it.
     * A missing row gives NULLs.
     */
    private static String[] deriveNameColumns(String[] nameRow, String[] organizationRow) {
        String[] names = new String[CONTACT_NAME_COLUMNS.length];
        if (nameRow != null) {
            String displayName = nameRow[1];
            if (TextUtils.isEmpty(displayName)) {
                displayName = StringUtils.joinStrings(", ",
                        StringUtils.joinStrings(" ", nameRow[2], nameRow[5], nameRow[3]), nameRow[6]);
            }
            names[0] = displayName;
            names[1] = nameRow[2];
            names[2] = nameRow[3];
        }
        if (organizationRow != null) {
            names[3] = organizationRow[1];
            names[4] = organizationRow[4];
        }
        return names;
    }

    private static void addSearchableText(Set<String> text, String mimetype, String[] row) {
        int[] columns = SEARCHABLE_DATA_COLUMNS.get(mimetype != null ? mimetype : "");
        if (columns == null) {
            columns = DEFAULT_SEARCHABLE_DATA_COLUMNS;
        }
        for (int column : columns) {
            text.add(row[column]);
        }
        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) && row[1] != null) {
            // "+1 (555) 123-45" also as "155512345", so a number typed without separators matches
            String digits = row[1].replaceAll("[^0-9]", "");
            if (!digits.equals(row[1])) {
                text.add(digits);
            }
        }
    }

    // ---------------------------------------------------------------- photos

    private byte[] readPhoto(String photoId) {
        DatabaseHelper helper = getHelper();
        helper.acquireNonExclusiveLock();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] idArgs = { photoId };
            int length;
            Cursor cursor = db.rawQuery("SELECT length(value) FROM photos WHERE _id = ?", idArgs);
            try {
                if (!cursor.moveToFirst() || cursor.isNull(0)) {
                    return null;
                }
                length = cursor.getInt(0);
            } finally {
                CloseableUtils.close(cursor);
            }
            byte[] photo = new byte[length];
            for (int offset = 0; offset < length; offset += PHOTO_CHUNK_SIZE) {
                Cursor chunk = db.rawQuery("SELECT substr(value, ?, ?) FROM photos WHERE _id = ?", new String[] {
                        Integer.toString(offset + 1), Integer.toString(PHOTO_CHUNK_SIZE), photoId });
                try {
                    if (!chunk.moveToFirst()) {
                        return null;
                    }
                    byte[] bytes = chunk.getBlob(0);
                    if (bytes == null || offset + bytes.length > length) {
                        throw new SQLiteException("photo " + photoId + " changed while it was read");
                    }
                    System.arraycopy(bytes, 0, photo, offset, bytes.length);
                } finally {
                    CloseableUtils.close(chunk);
                }
            }
            return photo;
        } finally {
            helper.releaseNonExclusiveLock();
        }
    }

    /**
     * Hands the bytes over through a temporary file in the cache directory, written whole before it
     * is opened; it is unlinked at once, and the open descriptor keeps its content readable.
     */
    private ParcelFileDescriptor openReadable(final byte[] content) throws FileNotFoundException {
        File file = null;
        OutputStream out = null;
        try {
            file = File.createTempFile("photo", ".tmp", getContext().getCacheDir());
            out = new FileOutputStream(file);
            out.write(content);
            out.close();
            out = null;
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException("Opening photo failed: " + e.getMessage());
        } finally {
            CloseableUtils.close(out);
            if (file != null && !file.delete()) {
                Logger.w(LOG_TAG, "temporary photo file not deleted: " + file);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private DatabaseHelper getHelper() {
        // The first call in the process decides the helper's context; SingletonManager makes the
        // same call at start-up.
        return DatabaseHelper.createInstance(getContext());
    }

    private static Uri getContentRootUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + CONTENT_PATH);
    }

    private static Uri getTableUri(Context context, String table) {
        return Uri.parse("content://" + getAuthority(context) + "/" + CONTENT_PATH + "/" + table);
    }

    /**
     * The uri without query parameters and fragment.
     */
    private static Uri getBaseUri(Uri uri) {
        return uri.buildUpon().clearQuery().fragment(null).build();
    }

    private static boolean hasWithoutNotifyParameter(Uri uri) {
        for (String parameter : WITHOUT_NOTIFY_PARAMETERS) {
            if (uri.getQueryParameter(parameter) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the uris to notify after a change of table: its own, and those of the joins that show
     * its rows. Data rows feed the contacts' name columns and fts rows, so they count as a
     * contacts change too.
     */
    private void addNotifications(WriteState state, String table) {
        if (!state.notify) {
            return;
        }
        Context context = getContext();
        state.notifications.add(getTableUri(context, table));
        if (DATA.equals(table)) {
            state.notifications.add(ContactsTable.getContentUri(context));
        }
        if (CONTACTS.equals(table) || DATA.equals(table)) {
            state.notifications.add(SearchTable.getContentUri(context));
            state.notifications.add(ContactsJoinGroupsTable.getContentUri(context));
            state.notifications.add(GroupsWithCounterTable.getContentUri(context));
        } else if (GROUPS.equals(table)) {
            state.notifications.add(GroupsWithCounterTable.getContentUri(context));
            state.notifications.add(ContactsJoinGroupsTable.getContentUri(context));
        }
    }

    private void sendNotifications(WriteState state) {
        for (Uri uri : state.notifications) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    private GroupsTable.GroupType getGroupType(String title) {
        try {
            return GroupsTable.getType(getContext(), title);
        } catch (RuntimeException e) {
            // No localized titles to compare with (resources unavailable): the system names still
            // identify the special groups.
            Logger.w(LOG_TAG, "localized group titles unavailable", e);
            for (GroupsTable.GroupType type : GroupsTable.GroupType.values()) {
                if (type.getSystemName() != null && type.getSystemName().equals(title)) {
                    return type;
                }
            }
            return GroupsTable.GroupType.SIMPLE;
        }
    }

    private static long findGroupIdByTitle(SQLiteDatabase db, String title) {
        return findFirstId(db, GROUPS, "title = ?", new String[] { title });
    }

    private static long findGroupIdByType(SQLiteDatabase db, GroupsTable.GroupType type) {
        return findFirstId(db, GROUPS, "group_type = ?", new String[] { Integer.toString(type.type) });
    }

    /**
     * One more than the largest sort_order of the user groups (the special groups keep theirs at
     * the top of the range), or 1 for the first.
     */
    private static long nextGroupSortOrder(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(sort_order), 0) + 1 FROM groups WHERE group_type = ?",
                new String[] { Integer.toString(GroupsTable.GroupType.SIMPLE.type) });
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 1;
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    private static long findFirstId(SQLiteDatabase db, String table, String selection, String[] args) {
        Cursor cursor = db.query(table, new String[] { ID }, selection, args, null, null, ID, "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            CloseableUtils.close(cursor);
        }
    }

    private static List<Long> selectIds(SQLiteDatabase db, String table, String column, Selection where) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = db.query(true, table, new String[] { column }, where.text, where.args, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            CloseableUtils.close(cursor);
        }
        return ids;
    }

    private static boolean containsAny(ContentValues values, String[] keys) {
        for (String key : keys) {
            if (values.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first table of the FROM expression that has an _id column; for
     * "fts JOIN contacts ..." that is contacts, since fts has none.
     */
    private String findIdOwner(SQLiteDatabase db, Target target) {
        for (String table : target.tables) {
            if (getColumns(db, table).contains(ID)) {
                return table;
            }
        }
        return target.tables.get(0);
    }

    private Set<String> getColumns(SQLiteDatabase db, String table) {
        Set<String> columns = _tableColumns.get(table);
        if (columns == null) {
            columns = new HashSet<String>();
            // table is a plain name (\w+) taken from the caller's FROM expression
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
                }
            } finally {
                CloseableUtils.close(cursor);
            }
            if (!columns.isEmpty()) {
                _tableColumns.put(table, columns);
            }
        }
        return columns;
    }

    /**
     * Qualifies every bare _id in an SQL fragment with owner: "_id = ?" gives
     * "contacts._id = ?". Left alone are _id after a dot (already qualified), after AS (an
     * alias), inside quotes, and as part of a longer name such as raw_contact_id.
     */
    static String qualifyId(String sql, String owner) {
        if (sql == null || owner == null || !sql.toLowerCase(Locale.US).contains(ID)) {
            return sql;
        }
        StringBuilder out = new StringBuilder(sql.length() + 16);
        int length = sql.length();
        char previousSignificant = 0;
        String previousWord = null;
        int i = 0;
        while (i < length) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                int end = i + 1;
                while (end < length) {
                    if (sql.charAt(end) == close) {
                        if (close != ']' && end + 1 < length && sql.charAt(end + 1) == close) {
                            end += 2; // doubled quote inside the literal
                            continue;
                        }
                        break;
                    }
                    end++;
                }
                end = Math.min(end + 1, length);
                out.append(sql, i, end);
                previousSignificant = close;
                previousWord = null;
                i = end;
            } else if (isWordChar(c)) {
                int end = i;
                while (end < length && isWordChar(sql.charAt(end))) {
                    end++;
                }
                String word = sql.substring(i, end);
                boolean qualified = previousSignificant == '.';
                boolean alias = previousWord != null && previousWord.equalsIgnoreCase("AS");
                if (word.equalsIgnoreCase(ID) && !qualified && !alias) {
                    out.append(owner).append('.');
                }
                out.append(word);
                previousSignificant = word.charAt(word.length() - 1);
                previousWord = word;
                i = end;
            } else {
                out.append(c);
                if (!Character.isWhitespace(c)) {
                    previousSignificant = c;
                    previousWord = null;
                }
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    /**
     * The path of a uri: content/&lt;from&gt;[/&lt;row id&gt;].
     */
    private static final class Target {
        final String from;
        final List<String> tables;
        final String rowId;

        private Target(String from, List<String> tables, String rowId) {
            this.from = from;
            this.tables = tables;
            this.rowId = rowId;
        }

        boolean isSingleTable() {
            return tables.size() == 1 && TABLE_NAME.matcher(from).matches();
        }

        static Target parse(Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() < 2 || segments.size() > 3 || !CONTENT_PATH.equals(segments.get(0))) {
                throw new IllegalArgumentException("Unknown uri: " + uri);
            }
            String from = segments.get(1);
            String rowId = segments.size() == 3 ? segments.get(2) : null;
            if (rowId != null && !ROW_ID.matcher(rowId).matches()) {
                throw new IllegalArgumentException("Row id is not a number: " + uri);
            }
            List<String> tables = new ArrayList<String>();
            Matcher first = FIRST_TABLE.matcher(from);
            if (first.find()) {
                tables.add(first.group(1).toLowerCase(Locale.US));
            }
            Matcher joined = JOINED_TABLE.matcher(from);
            while (joined.find()) {
                tables.add(joined.group(1).toLowerCase(Locale.US));
            }
            if (tables.isEmpty()) {
                throw new IllegalArgumentException("No table in uri: " + uri);
            }
            return new Target(from.trim(), tables, rowId);
        }

        /**
         * Writes go to one table; a join expression is refused.
         */
        static Target parseWritable(Uri uri) {
            Target target = parse(uri);
            if (!target.isSingleTable()) {
                throw new IllegalArgumentException("Only a single table can be written: " + uri);
            }
            return target;
        }
    }

    /**
     * A WHERE clause with its arguments; conditions added with and() keep their arguments after
     * the caller's, in the order of the '?' marks.
     */
    private static final class Selection {
        String text;
        String[] args;

        Selection(String text, String[] args) {
            this.text = TextUtils.isEmpty(text) ? null : text;
            this.args = args;
        }

        Selection and(String condition, String... conditionArgs) {
            text = text == null ? condition : "(" + text + ") AND " + condition;
            if (args == null || args.length == 0) {
                args = conditionArgs;
            } else {
                String[] joined = new String[args.length + conditionArgs.length];
                System.arraycopy(args, 0, joined, 0, args.length);
                System.arraycopy(conditionArgs, 0, joined, args.length, conditionArgs.length);
                args = joined;
            }
            return this;
        }
    }

    /**
     * What one transaction has to do before it commits and after.
     */
    private static final class WriteState {
        final SQLiteDatabase db;
        /**
         * Whether the operation now running records notifications.
         */
        boolean notify = true;
        final Set<Uri> notifications = new LinkedHashSet<Uri>();
        final Set<Long> dataChangedContacts = new LinkedHashSet<Long>();
        final Set<Long> textChangedContacts = new LinkedHashSet<Long>();

        WriteState(SQLiteDatabase db) {
            this.db = db;
        }
    }
}
