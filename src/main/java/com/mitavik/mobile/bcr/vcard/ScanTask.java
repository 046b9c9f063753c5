package com.mitavik.mobile.bcr.vcard;

import android.content.Intent;
import android.os.Environment;

import com.mitavik.mobile.bcr.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task for scan all vcard files from external storage
 */
public class ScanTask implements VCardTask {

    private AtomicBoolean _needToStop;

    @Override
    public Intent doAction(final AtomicBoolean needToStop) {
        // The flag is kept in a field so the recursion can read it. One instance therefore should
        // not run two scans at the same time.
        _needToStop = needToStop;
        File externalStorage = Environment.getExternalStorageDirectory();

        ArrayList<File> vcards = new ArrayList<File>();
        scanRecursive(externalStorage, vcards);

        // print to log
        for (File file : vcards) {
            Logger.d("ScanTask", file.getAbsolutePath());
        }

        // build intent with all files
        Intent intent = new Intent();
        // The list goes in as a Serializable extra, in traversal order.
        intent.putExtra("com.mitavik.mobile.bcr.FILES", vcards);
        return intent;
    }

    /**
     * Scan all files and folders inside given directory recursively, append
     * vcard files to list
     * @param dir Directory that will contain vcard files
     * @param vcards Output list
     */
    private void scanRecursive(final File dir, final List<File> vcards) {

        // check for stop work
        if (_needToStop.get()) {
            // The stop flag is checked only on entering a directory, so the current directory's
            // entries are still walked.
            return;
        }

        // listFiles returns null for unreadable directories or I/O errors; those are skipped.
        File[] files = dir.listFiles();

        // scan all files and folders in current folder
        if (files != null) {
            for (File child : files) {

                // check is this file vcard
                if (child.isFile() && child.getName().endsWith(".vcf")) {
                    vcards.add(child);
                }

                // scan recursive for all folders in current folder
                if (child.isDirectory()) {
                    scanRecursive(child, vcards);
                }
            }
        }
    }
}
