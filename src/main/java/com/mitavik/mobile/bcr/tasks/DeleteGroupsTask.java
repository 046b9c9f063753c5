/*
 * Deletes each group in an id array and then starts SyncService. A failed deletion is logged and
 * skipped rather than ending the run.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.SyncService;

public class DeleteGroupsTask implements GroupTask {

	private final String[] _groupsIds;

	public static Intent createTaskIntent(String[] groupsIds) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_DELETE_GROUPS");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_GROUPS_IDS", groupsIds);
		return intent;
	}

	public DeleteGroupsTask(Intent intent) {
		_groupsIds = intent.getStringArrayExtra("com.mitavik.mobile.bcr.KEY_GROUPS_IDS");
	}

	@Override
	public GroupTaskResult doAction(Context context) {
		Logger.d("DeleteGroupsTask", "doAction()");

		// Database and SQLite errors are caught per id, so one bad group does not stop the rest
		// from being deleted.
		for (String groupId : _groupsIds) {
			try {
				DatabaseManager.getInstance().deleteGroup(groupId, true);
			} catch (BcrDatabaseException e) {
				Logger.w("DeleteGroupsTask", "doAction failed", e);
			} catch (SQLiteException e) {
				Logger.w("DeleteGroupsTask", "doAction failed", e);
			}
		}
		// Sync starts once, after the loop, and the result reports success even when some
		// deletions failed.
		SyncService.start(context);
		return new GroupTaskResult(true, -1);
	}

}
