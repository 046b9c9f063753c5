package com.mitavik.mobile.bcr.share;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mitavik.mobile.bcr.BCRApplication;

import java.io.File;

/**
 * Hands the app's files on external storage (res/xml/sharing_paths.xml) to other apps as content
 * URIs, such as a CSV export attached to a mail or a photo the camera app writes.
 */
public class SharingFileProvider extends FileProvider {

    public static final String AUTHORITY = "com.mitavik.mobile.bcr.provider";

    public static Uri getShareUri(File file) {
        return getUriForFile(BCRApplication.app(), AUTHORITY, file);
    }

    public static Uri getUriForFile(File file) {
        return getUriForFile(BCRApplication.app(), AUTHORITY, file);
    }
}
