/*
 * Copies the app's database file to a fixed backup file, or copies the backup over the database,
 * as the intent action chooses, and reports through the intent's PendingIntent. For each intent it
 * disables SyncService, takes the database helper's exclusive lock and closes the helper so the
 * file is not in use. It then copies through a temp file, and at the end releases the lock and
 * re-enables sync. A bound client can cancel through Binder, which sets a flag checked after each
 * 8 KB chunk; an aborted copy sends no result.
 */
package com.mitavik.mobile.bcr.sevices;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;

import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.contentprovider.DatabaseHelper;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Backs up or restores the database file directly. Stops synchronization while running.
 */
public class BackupService extends IntentService
{
    private static final String TAG = "BackupService";

    private PendingIntent _pendingResult;

    /**
     * Set by Binder.cancel and read by doAction and safeCopyFile on the worker thread.
     */
    private final AtomicBoolean _needToStop = new AtomicBoolean(false);
    private final IBinder _binder = new Binder();

    public class Binder extends android.os.Binder
    {
        public void cancel()
        {
            _needToStop.set(true);
        }
    }

    public BackupService()
    {
        super(TAG);
        // A redelivered intent repeats the whole copy from the start.
        setIntentRedelivery(true);
    }

    public static void startOperation(Context context, String action, PendingIntent pendingResult)
    {
        Intent serviceIntent = new Intent(context, BackupService.class).setAction(action).putExtra(
            "com.mitavik.mobile.bcr.PENDING_RESULT", pendingResult);
        context.startService(serviceIntent);
    }

    public static void stopIfIdle(Context context)
    {
        Intent serviceIntent = new Intent(context, BackupService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding returns the Binder so a client can call cancel while the worker thread copies.
        return _binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.d(TAG, "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Logger.d(TAG, "onHandleIntent");
        _pendingResult = intent.getParcelableExtra("com.mitavik.mobile.bcr.PENDING_RESULT");
        // Sync stays off from here until doAction's finally or else branch turns it back on.
        SyncService.setEnabled(false);
        doAction(intent.getAction());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

    private void doAction(String action)
    {
        Logger.d(TAG, "doAction");
        // getAndSet reads and clears the flag in one step: a cancel that came before this intent
        // skips its work, and later intents start clear.
        boolean needToStop = _needToStop.getAndSet(false);
        if (!needToStop)
        {
            final DatabaseHelper _helper = DatabaseHelper.getInstance();
            try
            {
                _helper.acquireExclusiveLock();
                File curFile = new File(_helper.getWritableDatabase().getPath());
                // The helper is closed after reading the path so the database file is not held
                // open while it is read or replaced.
                _helper.close();

                PathUtils.createBcrBackupFilesDir();
                // One fixed name, so each backup replaces the previous one.
                String backupFileName = PathUtils.getBcrBackupFilesPath() + "backup.sqlite";

                File from, to;
                File dbFile = new File(curFile.getPath());
                File backupFile = new File(backupFileName);
                // Data goes to this temp file first, so the target is replaced only after a full
                // copy.
                File tempFile = new File(PathUtils.getApplicationPath() + "temp.tmp");
                if (action.equals("com.mitavik.mobile.bcr.BACKUP"))
                {
                    from = dbFile;
                    to = backupFile;
                }
                else if (action.equals("com.mitavik.mobile.bcr.RESTORE"))
                {
                    // Throws before any copy if the backup's version is too high; the catch turns
                    // that into RESULT_CANCELED.
                    checkDatabaseVersion(backupFileName);
                    from = backupFile;
                    to = dbFile;
                }
                else
                {
                    // Caught below like any other failure, so the caller gets RESULT_CANCELED.
                    throw new IllegalArgumentException("unknown action:" + action);
                }
                boolean aborted = safeCopyFile(from, to, tempFile);
                if (!aborted)
                {
                    ServiceHelper.sendResult(this, _pendingResult, Activity.RESULT_OK, null);
                }
            }
            catch (Exception e)
            {
                Logger.w(TAG, e);
                // The exception itself goes into the com.mitavik.mobile.bcr.EXCEPTION extra as a
                // Serializable.
                Intent errorIntent = new Intent().putExtra("com.mitavik.mobile.bcr.EXCEPTION", e);
                ServiceHelper.sendResult(this, _pendingResult, Activity.RESULT_CANCELED, errorIntent);
            }
            finally
            {
                // Runs on success, failure and abort alike.
                _helper.releaseExclusiveLock();
                SyncService.setEnabled(true);
            }
        }
        else
        {
            SyncService.setEnabled(true);
        }
    }

    private void checkDatabaseVersion(String backupFileName)
    {
        SQLiteDatabase db = null;
        try
        {
            db = SQLiteDatabase.openDatabase(backupFileName, null, SQLiteDatabase.OPEN_READWRITE);
            // A user version above 3 is rejected as a restore source.
            if (db.getVersion() > 3)
            {
                throw new SQLiteException();
            }
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    private boolean safeCopyFile(File from, File to, File tempFile) throws IOException
    {
        boolean aborted = false;

        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(from);
            out = new FileOutputStream(tempFile);

            byte[] data = new byte[8 * 1024];
            long written = 0;

            while (true)
            {
                int readed = in.read(data, 0, data.length);
                if (readed < 0)
                {
                    break;
                }

                Logger.d(TAG, "copied: " + written);
                out.write(data, 0, readed);
                written += readed;
                // A cancel leaves the target untouched; only the temp file holds the partial copy.
                if (_needToStop.get())
                {
                    aborted = true;
                    break;
                }
            }
        }
        finally
        {
            CloseableUtils.close(in);
            CloseableUtils.close(out);
        }

        if (!aborted)
        {
            // rename temp file to target file
            if (to.exists())
            {
                // The old target is deleted first because File.renameTo is not guaranteed to
                // replace an existing file.
                to.delete();
            }
            // A failed rename is an IOException, which doAction reports as RESULT_CANCELED.
            if (!tempFile.renameTo(to))
            {
                throw new IOException("failed to rename file " + tempFile.getAbsolutePath() + " to "
                    + to.getAbsolutePath());
            }
        }

        return aborted;
    }
}
