/*
 * Defines the contacts table: its schema, the trigger and indexes created with it, and the
 * migration from version 2 to 3. upgradeFrom2To3 adds the new columns and builds the unique
 * card_id index. It then gives every existing row a random UUID card id through getContactsIds and
 * updateUuid. getContentUri returns the provider URI for the table.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.mitavik.mobile.bcr.utils.CloseableUtils;

import java.util.UUID;

public final class ContactsTable {
	/**
	 * geo_group points at geo_groups.name and group_id at groups._id; these references are
	 * enforced only on connections where DatabaseHelper has turned foreign keys on. status
	 * defaults to the name of CardStatus.CHANGED_ALL.
	 */
	private static final String CREATE_STATEMENT = "CREATE TABLE contacts ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "display_name TEXT,"
			+ "first_name TEXT,"
			+ "last_name TEXT,"
			+ "organization_company TEXT,"
			+ "organization_title TEXT,"
			+ "icon BLOB,"
			+ "group_id INTEGER NOT NULL,"
			+ "time TEXT NOT NULL,"
            + "card_id TEXT,"
            + "geo_group TEXT,"
            + "is_delete INTEGER DEFAULT 0,"
            + "is_edited INTEGER DEFAULT 0,"
            + "department TEXT,"
            + "is_exported_to_sales_force INTEGER DEFAULT 0,"
            + "geo_latitude_number DECIMAL(9,6),"
            + "geo_longitude_number DECIMAL(9,6),"
            + "place_name TEXT,"
            + "first_name_phonetic TEXT,"
            + "middle_name_phonetic TEXT,"
            + "last_name_phonetic TEXT,"
            + "birthday DATE,"
            + "save_type INTEGER,"
            + "sales_force_data BLOB,"
            + "status TEXT DEFAULT "
            + BcrCardItem.CardStatus.CHANGED_ALL
            + ","
			+ "FOREIGN KEY (group_id) REFERENCES groups(_id), "
			+ "FOREIGN KEY (geo_group) REFERENCES geo_groups(name))";


	/**
	 * Adds the version 3 columns one ALTER at a time. Existing rows get NULL, or the DEFAULT where
	 * one is given, so old contacts start with is_delete 0 and status CHANGED_ALL.
	 */
	private static final String[] UPDATE_STATEMENT_2_TO_3 = {
	    "ALTER TABLE contacts ADD card_id",
	    "ALTER TABLE contacts ADD geo_group TEXT",
	    "ALTER TABLE contacts ADD is_delete INTEGER DEFAULT 0",
	    "ALTER TABLE contacts ADD is_edited INTEGER DEFAULT 0",
	    "ALTER TABLE contacts ADD department TEXT",
	    "ALTER TABLE contacts ADD is_exported_to_sales_force INTEGER DEFAULT 0",
	    "ALTER TABLE contacts ADD geo_latitude_number DECIMAL(9,6)",
	    "ALTER TABLE contacts ADD geo_longitude_number DECIMAL(9,6)",
	    "ALTER TABLE contacts ADD place_name TEXT",
	    "ALTER TABLE contacts ADD first_name_phonetic TEXT",
	    "ALTER TABLE contacts ADD middle_name_phonetic TEXT",
	    "ALTER TABLE contacts ADD last_name_phonetic TEXT",
	    "ALTER TABLE contacts ADD birthday DATE",
	    "ALTER TABLE contacts ADD save_type INTEGER",
	    "ALTER TABLE contacts ADD sales_force_data BLOB",
	    "ALTER TABLE contacts ADD status TEXT DEFAULT " + BcrCardItem.CardStatus.CHANGED_ALL.name()
	};

	public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT);
        // Removes the contact's full-text rows before the contact itself is deleted, which keeps
        // the fts table in step with contacts.
        db.execSQL("CREATE TRIGGER delete_from_contacts_table "
                + "BEFORE DELETE ON contacts "
                + "BEGIN "
                    + "DELETE FROM fts WHERE fts.contact_id = OLD._id; "
                + "END;");
        db.execSQL("CREATE INDEX contacts_group_id_index ON contacts(group_id)");

        // SQLite treats NULLs as distinct in a unique index, so several rows may lack a card_id,
        // but two equal ids are rejected.
        db.execSQL("CREATE UNIQUE INDEX contacts_card_id_index ON contacts(card_id)");
    }

    public static Uri getContentUri(Context context) {
        String authority = BcrContentProvider.getAuthority(context);
        String path = "content/contacts";
        return Uri.parse("content://" + authority + "/" + path);
    }

    public static void upgradeFrom2To3(SQLiteDatabase db, Context context) {
        for(String s : UPDATE_STATEMENT_2_TO_3) {
            db.execSQL(s);
        }

        // This runs after the ALTERs add card_id and before the UUIDs are set. At that point every
        // card_id is NULL, so the unique index builds without conflict.
        db.execSQL("CREATE UNIQUE INDEX contacts_card_id_index ON contacts(card_id)");
        updateUuid(db);

    }

    /**
     * Reads the _id of every contact as a string. An empty table yields a zero-length array, which
     * makes updateUuid do nothing. CloseableUtils.close runs in finally even if the query or the
     * reading fails.
     */
    private static String[] getContactsIds(SQLiteDatabase db)  {
        String[] result;
        Cursor c = null;
        try {
            c = db.query("contacts", new String[] {"_id"}, null, null, null, null, null);
            String[] ids = new String[c.getCount()];
            for(int i = 0; i < c.getCount(); i += 1) {
                c.moveToPosition(i);
                ids[i] = c.getString(c.getColumnIndex("_id"));
            }
            if(ids.length == 0) {
                result = new String[0];
            } else {
                result = ids;
            }
        } finally {
            CloseableUtils.close(c);
        }
        return result;
    }

    // assigns a fresh card id to every existing contact
    private static void updateUuid(SQLiteDatabase db) {
        String[] ids = getContactsIds(db);
        // One compiled statement is reused for each row, with clearBindings before each bind. The
        // ids are read before the transaction begins, and the updates either commit together or,
        // on an exception, are rolled back together.
        final SQLiteStatement st = db.compileStatement("UPDATE contacts SET card_id=? WHERE _id=?");
        db.beginTransaction();
        try {
            for(String idString : ids) {
                st.clearBindings();
                st.bindString(1, UUID.randomUUID().toString());
                st.bindString(2, idString);
                st.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            st.close();
            db.endTransaction();
        }
    }
}
