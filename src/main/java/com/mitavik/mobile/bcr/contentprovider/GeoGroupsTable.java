/*
 * Creates the geo_groups table, which holds named places with a country code, a state code, a city
 * and coordinates. It also adds an index on name and returns the table's provider URI.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class GeoGroupsTable {
    /**
     * name is UNIQUE because contacts.geo_group references it as a foreign key parent; SQLite
     * still allows several NULL names.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE geo_groups "
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ","
            + "name TEXT UNIQUE"
            + ","
            + " country_code TEXT"
            + ","
            + " state_code TEXT"
            + ","
            + " city TEXT"
            + ","
            + " geo_latitude DECIMAL(9,6)"
            + ","
            + " geo_longitude DECIMAL(9,6)"
            + ' '
            + ")";

    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT);
        
        db.execSQL("CREATE INDEX geo_groups_name_index ON geo_groups(name)");
    }

    public static Uri getContentUri(Context context) {
        String authority = BcrContentProvider.getAuthority(context);
        String path = "content/geo_groups";
        return Uri.parse("content://" + authority + "/" + path);
    }
}
