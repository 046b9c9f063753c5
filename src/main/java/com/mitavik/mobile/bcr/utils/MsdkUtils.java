/*
 * Reads the files URL and version strings from string resources; PathUtils uses the version as a
 * folder name.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;

import com.mitavik.mobile.bcr.R;

public class MsdkUtils {

    public static String getMsdkFilesUrl(Context context) {
        return context.getString(R.string.msdk_files_url);
    }

    public static String getMsdkVersion(Context context) {
        return context.getString(R.string.msdk_version);
    }
}
