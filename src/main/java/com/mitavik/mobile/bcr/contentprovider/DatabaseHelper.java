/*
 * Manages the single SQLite file under the application path at schema version 3. It builds every
 * table on create, migrates versions 1 and 2 up to 3, and enables foreign keys on each open.
 * createInstance must run before getInstance. Callers share a read-write lock through the acquire
 * and release methods. A FileObserver closes the connection under the exclusive lock when the file
 * is deleted or moved.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.FileObserver;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper _instance;

	private static final File PATH = new File(PathUtils.getApplicationPath(), "BcrDatabase.sqlite");
    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private final Context _context;
	private final String _path;
	private final FileObserver _fileObserver;

	private DatabaseHelper(Context context) {
	    super(context, PATH.getAbsolutePath(), null, 3);
		_context = context;
		_path = PATH.getParent();
		// The observer is kept in a field so it stays alive. It watches the database file itself
		// and starts as soon as the helper exists.
		_fileObserver = new DatabaseFileObserver(PATH.getAbsolutePath(), FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
		_fileObserver.startWatching();
	}

    public synchronized static DatabaseHelper createInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseHelper(context);
        }

        return _instance;
    }

    public synchronized static DatabaseHelper getInstance() {
        if(_instance == null) {
            throw new NullPointerException("DatabaseHelper instance is null");
        }

        return _instance;
    }

	/**
	 * Many threads may hold the read lock at once. Each acquire needs a matching release on the
	 * same thread, and a thread holding the read lock cannot take the write lock without
	 * deadlocking.
	 */
	public void acquireNonExclusiveLock() {
        _lock.readLock().lock();
    }

	public void releaseNonExclusiveLock() {
        _lock.readLock().unlock();
    }

	public void acquireExclusiveLock() {
        _lock.writeLock().lock();
    }

	public void releaseExclusiveLock() {
        _lock.writeLock().unlock();
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON");
        ContactsTable.create(db);
        DataTable.create(db);
        GroupsTable.create(db);
        PhotosTable.create(db);
        RectsTable.create(db);
        GeoGroupsTable.create(db);
        db.execSQL("CREATE VIRTUAL TABLE fts USING fts3" +
        		" (contact_id INTEGER NOT NULL" + "," + "data TEXT)");
        SyncService.clearTimestampForce();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 first runs the groups step from 1 to 2, then both 1 and 2 share the steps
        // below. Starting from 1, the order is groups 1 to 2, geo_groups created, contacts 2 to 3,
        // then groups 2 to 3. Any other old version throws.
        switch (oldVersion) {
            case 1:
                GroupsTable.upgradeFrom1To2(db, this._context);
                break;
            case 2: {
                break;
            }

            default: {
                throw new IllegalStateException("Database upgrade is not supported");
            }
        }

        // geo_groups is created before the contacts columns that refer to it are added.
        GeoGroupsTable.create(db);
        ContactsTable.upgradeFrom2To3(db, this._context);
        GroupsTable.upgradeFrom2To3(db, this._context);
    }

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		createDatabaseDirectory();
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		createDatabaseDirectory();
		return super.getReadableDatabase();
	}

	/**
	 * Runs before every open because SQLite does not create missing parent directories. A false
	 * result from mkdirs is checked again, so a directory made meanwhile by another thread is not
	 * an error.
	 */
	private void createDatabaseDirectory() {
		File targetDirectory = new File(_path);

		if (!targetDirectory.exists()) {
			if (!targetDirectory.mkdirs()) {
				if (!targetDirectory.exists()) {
					throw new SQLException("create directory failed: " + _path);
				}
			}
		}
	}

	@Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign key enforcement is set per connection, so it is applied on every open and not
        // only when the database is created.
        db.execSQL("PRAGMA foreign_keys = ON");
        
    }
	
    private void dispatchFileDeleted() {
    	Logger.d("DatabaseHelper", "dispatchFileDeleted");
    	// Closing drops the connection, so the next get call opens a new file at PATH. The observer
    	// runs on its own thread: the exclusive lock waits for the operations under way.
    	acquireExclusiveLock();
    	try {
    		close(); // database file was deleted or moved, drop the open connection
    	} finally {
    		releaseExclusiveLock();
    	}
    }
    
    private class DatabaseFileObserver extends FileObserver {
		public DatabaseFileObserver(String path, int mask) {
			super(path, mask);
		}

		@Override
		public void onEvent(int event, String path) {
			// Masking with ALL_EVENTS drops extra flag bits, so only the three watched kinds of
			// event close the database.
			if ((event & FileObserver.ALL_EVENTS & (FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) > 0) {
				dispatchFileDeleted();
			}
		}
	}
}
