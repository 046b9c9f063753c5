package com.mitavik.mobile.bcr.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's contacts provider (com.android.contacts), which Robolectric does not have:
 * it keeps the rows inserted, per table (the uri's last path segment, e.g. raw_contacts, data),
 * and has no groups.
 */
public class DeviceContactsProvider extends ContentProvider {

    public final List<String> tables = new ArrayList<String>();
    public final List<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        tables.add(uri.getLastPathSegment());
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
