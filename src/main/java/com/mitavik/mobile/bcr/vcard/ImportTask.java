package com.mitavik.mobile.bcr.vcard;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task for importing each of given .vcf files as contacts
 */
public class ImportTask implements VCardTask {

    private final Context _context;
    private final ArrayList<File> _files;
    private final VCardProgressListener _listener;

    /**
     * Create new task for importing vcards
     * @param context Context
     * @param files Array list of vcards
     * @param listener Listener for send progression info
     */
    public ImportTask(final Context context, final ArrayList<File> files, final VCardProgressListener listener) {
        _context = context;
        _files = files;
        _listener = listener;
    }

    @Override
    public Intent doAction(final AtomicBoolean needToStop) {

        // import all vcards
        for (File file : _files) {
            VCardHelper.importAll(_context, file.getAbsolutePath(), needToStop, _listener);
        }

        return new Intent();
    }
}
