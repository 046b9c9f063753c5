package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import com.mitavik.mobile.bcr.log.Logger;

import java.util.Locale;

/**
 * A CursorLoader that never hands a database failure to the UI. A load that fails with an
 * SQLException (which covers SQLiteException, e.g. when the storage holding the database went
 * away) or an IllegalStateException (a closed database or helper) is logged and yields an empty
 * cursor with the requested columns, the same as a loader built with a null uri, which
 * DatabaseManager uses for "no list yet". Consumers therefore always get a non-null cursor they
 * can bind, count and set a notification uri on. Cancellation is not caught.
 */
public class SafeCursorLoader extends CursorLoader {

    private static final String LOG_TAG = "SafeCursorLoader";

    public SafeCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        if (getUri() == null) {
            return createEmptyCursor();
        }
        try {
            Cursor cursor = super.loadInBackground();
            return cursor != null ? cursor : createEmptyCursor();
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "loadInBackground failed: " + getUri(), e);
        } catch (IllegalStateException e) {
            Logger.e(LOG_TAG, "loadInBackground failed: " + getUri(), e);
        }
        return createEmptyCursor();
    }

    /**
     * Columns are named as a query would name them: "x AS y" gives y.
     */
    private Cursor createEmptyCursor() {
        String[] projection = getProjection();
        if (projection == null) {
            return new MatrixCursor(new String[] { "_id" }, 0);
        }
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            int as = column.toUpperCase(Locale.US).lastIndexOf(" AS ");
            columns[i] = as >= 0 ? column.substring(as + 4).trim() : column.trim();
        }
        return new MatrixCursor(columns, 0);
    }
}
