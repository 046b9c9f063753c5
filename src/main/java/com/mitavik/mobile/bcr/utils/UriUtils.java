package com.mitavik.mobile.bcr.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mitavik.mobile.bcr.log.Logger;

/**
 * Utility class for work with URL and other external sources
 */
public final class UriUtils {

    /**
     * Try to open some URI
     * @param uri Some URI
     * @return True if success, false otherwise
     */
    public static boolean openUri(final Context context, final Uri uri) {

        // A null URI returns false without starting anything.
        if (uri == null) {
            return false;
        }

        Intent chooser = new Intent(Intent.ACTION_VIEW, uri);
        return startActivity(context, chooser);
    }

    /**
     * Start activity with handling of exceptions
     * @param intent
     * @param context
     * @return False if can't start activity
     */
    private static boolean startActivity(final Context context, final Intent intent) {

        // Only ActivityNotFoundException, thrown when no app handles the intent, becomes false.
        // Any other exception reaches the caller.
        try {
            context.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException e) {
            Logger.e("UriUtils", "Can't start activity: " + intent.toString());
        }

        return false;
    }
}
