package com.mitavik.mobile.bcr.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

/**
 * Starts the outside apps the app shares with: the market page and any intent that may have no
 * handler on the device.
 */
public final class ShareUtils {

    private static final String TAG = "ShareUtils";

    private ShareUtils() {
    }

    /**
     * Opens the app's market page (R.string.market_link).
     */
    public static boolean openMarket(final Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link)));
        return tryStartActivity(intent, activity);
    }

    /**
     * Returns false, instead of throwing, when no app handles the intent.
     */
    public static boolean tryStartActivity(final Intent intent, final Context context) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No activity for " + intent);
            return false;
        }
    }
}
