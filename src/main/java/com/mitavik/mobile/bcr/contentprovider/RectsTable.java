package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Rects table description
 */
public final class RectsTable
{
    /**
     * Static factory method, creates table using table create statement and creates index on data_id column
     * 
     * @param db
     *            a database to create table in
     */
    public static void create( SQLiteDatabase db )
    {
        // ON DELETE CASCADE removes a data row's rects only when SQLite foreign key enforcement is
        // on for the connection.
        db.execSQL( "CREATE TABLE rects ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "data_id INTEGER NOT NULL, "
            + "key TEXT NOT NULL, "
            + "value TEXT,"
            + "FOREIGN KEY (data_id) REFERENCES data(_id) ON DELETE CASCADE"
            + ")" );

        // Speeds lookups and cascade deletes by data row.
        db.execSQL( "CREATE INDEX rects_data_id_index ON rects(data_id)" );
    }

    /**
     * Returns the Uri to the table content
     * 
     * @param context
     *            the context
     * @return rects table uri
     */
    public static Uri getContentUri( Context context )
    {
        return Uri.parse( "content://" + BcrContentProvider.getAuthority( context ) + "/content/rects" );
    }
}
