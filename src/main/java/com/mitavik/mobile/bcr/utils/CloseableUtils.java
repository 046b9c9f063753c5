package com.mitavik.mobile.bcr.utils;

import android.database.Cursor;

import com.mitavik.mobile.bcr.log.Logger;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet closing for finally blocks: a null argument is ignored and a failure to close is only
 * logged, so it never hides the exception that is already on its way out.
 */
public final class CloseableUtils {

    private static final String LOG_TAG = "CloseableUtils";

    private CloseableUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w(LOG_TAG, "close failed", e);
        } catch (RuntimeException e) {
            Logger.w(LOG_TAG, "close failed", e);
        }
    }

    /**
     * A cursor that is already closed is left alone.
     */
    public static void close(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException e) {
            Logger.w(LOG_TAG, "cursor close failed", e);
        }
    }
}
