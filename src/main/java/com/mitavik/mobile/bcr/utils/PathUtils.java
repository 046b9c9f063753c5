/*
 * Computes absolute folder paths on external storage and creates them on demand. Each create
 * method calls the matching getter, then createDirectory, which builds missing parents and throws
 * IOException when that fails. The temp photo and BCR files folders also get a .nomedia file. The
 * BCR files tree sits under a folder named by MsdkUtils.getMsdkVersion, so each version keeps its
 * own patterns, keywords, dictionaries and Temp folders.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Every path is absolute under external storage and ends with "/", so callers append file names
 * directly. For example, the BCR temp path is root + "/MITAVIK/BCR/BcrFiles/" + version + "/Temp/".
 */
public class PathUtils {

    public static String getApplicationPath() {
        return getExternalDir("MITAVIK/BCR/");
    }

    public static String getPhotosPath() {
        return getExternalDir("MITAVIK/BCR/Photos/");
    }

    public static String getEmailFilesPath() {
        return getExternalDir("MITAVIK/BCR/EmailFiles/");
    }

    public static void createEmailFilesDir() throws IOException {
        createDirectory(getEmailFilesPath());
    }

    public static String getTempPhotosPath() {
        return getExternalDir("MITAVIK/BCR/Photos/Temp/");
    }

    public static void createTempPhotosDir() throws IOException {
        createNoMediaDir(getTempPhotosPath());
    }

    public static String getBcrFilesPath(Context context) {
        return getExternalDir("MITAVIK/BCR/BcrFiles/" + MsdkUtils.getMsdkVersion(context) + "/");
    }

    public static void createBcrFilesDir(Context context) throws IOException {
        String path = getBcrFilesPath(context);

        createNoMediaDir(path);

        // Each subdirectory is created inside the folder made just above; paths join directly
        // because path already ends in "/".
        String[] subdirs = {
             "patterns/",
             "keywords/",
             "dictionaries/"
        };

        for (String subdir : subdirs) {
            File directory = new File(path + subdir);
            directory.mkdirs();
        }
    }

    public static String getBcrTempFilesPath(Context context) {
        return getBcrFilesPath(context) + "Temp/";
    }

    public static void createBcrTempFilesDir(Context context) throws IOException {
        createDirectory(getBcrTempFilesPath(context));
    }

    public static String getBcrBackupFilesPath() {
        return getExternalDir("MITAVIK/BCR/Backup/");
    }

    public static void createBcrBackupFilesDir() throws IOException {
        createDirectory(getBcrBackupFilesPath());
    }

    public static String getBcrVCardFilesPath() {
        return getExternalDir("MITAVIK/BCR/VCard/");
    }

    public static void createBcrVCardFilesDir() throws IOException {
        createDirectory(getBcrVCardFilesPath());
    }

    /**
     * An existing path returns at once; mkdirs also makes any missing parent folders, so one call
     * builds the whole chain.
     */
    private static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("create directory failed");
            }
        }
    }

    /**
     * .nomedia is the Android marker that keeps the media scanner from indexing images in this
     * folder.
     */
    private static void createNoMediaDir(String path) throws IOException {
        createDirectory(path);
        FileUtils.createFile(new File(path, ".nomedia"));
    }

    /**
     * The storage directory's string has no trailing slash, so "/" is added here; relPath supplies
     * the final one.
     */
    private static String getExternalDir(String relPath) {
        return Environment.getExternalStorageDirectory() + "/" + relPath;
    }
}
