package com.mitavik.mobile.bcr.vcard;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task for exporting given contacts to some .vcf file
 */
public class ExportTask implements VCardTask {

    private final String _filePath;
    private final List<String> _contactsIds;
    private final VCardProgressListener _listener;

    /**
     * Create new task for exporting contacts
     * @param filePath Path to file where we want export contacts
     * @param contactsIds Ids of contacts to export
     * @param listener Listener for send progression info
     */
    public ExportTask(final String filePath, final List<String> contactsIds, final VCardProgressListener listener) {
        _filePath = filePath;
        _contactsIds = contactsIds;
        _listener = listener;
    }


    @Override
    public Intent doAction(final AtomicBoolean needToStop) throws Throwable {
        // This method never checks needToStop itself; stopping depends on exportAll reading it.
        // Exceptions from the export pass straight to the caller.
        VCardHelper.exportAll(_filePath, _contactsIds, needToStop, _listener);
        // An empty intent marks success and carries no result data.
        return new Intent();
    }
}
