/*
 * Creates the data table, where each row belongs to one contact through raw_contact_id. Each row
 * carries a mimetype, a primary flag, the generic text columns data1 to data14, and data15 as a
 * blob. getContentUri returns the table's provider URI.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class DataTable {
    
    public static void create(SQLiteDatabase db) {
        // ON DELETE CASCADE removes a contact's data rows together with the contact, but only
        // where foreign keys are on for the connection.
        db.execSQL("CREATE TABLE data"
                + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ","
                + "raw_contact_id INTEGER NOT NULL"
                + ","
                + "mimetype TEXT NOT NULL"
                + ","
                + "is_primary INTEGER"
                + ","
                + "data1 TEXT"
                + ","
                + "data2 TEXT"
                + ","
                + "data3 TEXT"
                + ","
                + "data4 TEXT"
                + ","
                + "data5 TEXT"
                + ","
                + "data6 TEXT"
                + ","
                + "data7 TEXT"
                + ","
                + "data8 TEXT"
                + ","
                + "data9 TEXT"
                + ","
                + "data10 TEXT"
                + ","
                + "data11 TEXT"
                + ","
                + "data12 TEXT"
                + ","
                + "data13 TEXT"
                + ","
                + "data14 TEXT"
                + ","
                + "data15 BLOB"
                + ","
                + "FOREIGN KEY (raw_contact_id) REFERENCES contacts(_id) ON DELETE CASCADE"
                + ")");
        // Indexes raw_contact_id so that lookups and cascading deletes by contact need not scan
        // the whole table.
        db.execSQL("CREATE INDEX data_raw_contact_id_index ON data(raw_contact_id)");        
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + BcrContentProvider.getAuthority(context) + "/content/data");
    }
}
