package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Contacts photos table description
 */
public final class PhotosTable
{
    /**
     * Static factory method, creates table using table create statement and creates index on contact_id column
     * 
     * @param db
     *            a database to create table in
     */
    public static void create( SQLiteDatabase db )
    {
        // ON DELETE CASCADE removes a contact's photos only when SQLite foreign key enforcement is
        // on for the connection.
        db.execSQL( "CREATE TABLE photos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_id INTEGER NOT NULL,"
                + "value BLOB,"
                + "FOREIGN KEY (contact_id) REFERENCES contacts(_id) ON DELETE CASCADE"
                + ")" );

        // Speeds lookups and cascade deletes by contact.
        db.execSQL( "CREATE INDEX photos_contact_id_index ON photos(contact_id)" );
    }

    /**
     * Returns the Uri to the table content
     * 
     * @param context
     *            the context
     * @return photos table uri
     */
    public static Uri getContentUri( Context context )
    {
        return Uri.parse( "content://" + BcrContentProvider.getAuthority( context ) + "/content/photos" );
    }
}
