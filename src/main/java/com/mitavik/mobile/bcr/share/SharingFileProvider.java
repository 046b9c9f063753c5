package com.mitavik.mobile.bcr.share;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mitavik.mobile.bcr.BCRApplication;

import java.io.File;

/**
 * The app's file provider (authority com.mitavik.mobile.bcr.provider, paths in
 * res/xml/provider_paths.xml): other apps, such as the system camera or a mail app, reach the app's
 * files through its content URIs.
 */
public class SharingFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.mitavik.mobile.bcr.provider";

    /**
     * The content URI another app writes the file through (the system camera's output).
     */
    public static Uri getUriForFile(File file) {
        return getUriForFile(BCRApplication.app(), AUTHORITY, file);
    }

    /**
     * The content URI another app reads the file through (a shared attachment).
     */
    public static Uri getShareUri(File file) {
        return getUriForFile(file);
    }
}
