/*
 * Renames a group after checking that the new name is non-empty and not held by a different group.
 * Each failure is reported with its own message resource id.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

public class RenameGroupTask implements GroupTask {
	
	private final String _groupId;
	private final String _newName;
	
	public static Intent createTaskIntent(String groupId, String newName) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_RENAME_GROUP");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_GROUP_ID", groupId);
		intent.putExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_NAME", newName);
		return intent;
	}

	public RenameGroupTask(Intent intent) {
		_groupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_GROUP_ID");
		_newName = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_NAME");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("RenameGroupTask", "doAction()");
		
		GroupTaskResult taskResult;
		if (!TextUtils.isEmpty(_newName)) {
			boolean checkGroupName = true;
			// A name that is already taken is allowed only for the same group. Renaming group "7"
			// to its current name gives futureId 7, which equals parseInt("7"), so the rename goes
			// ahead. If the name is held by group 4, the result is mgr_group_already_exist.
			int futureId = DatabaseManager.getInstance().getGroupId(_newName);
			if (futureId != -1) {
				// _groupId must be a decimal integer string here, or parseInt throws
				// NumberFormatException.
				checkGroupName = futureId == Integer.parseInt(_groupId);
			}
			
			if (checkGroupName) {
				boolean isGroupRenamed = DatabaseManager.getInstance().renameGroup(_groupId, _newName);				
				// A false return from renameGroup becomes mgr_group_rename_failure rather than an
				// exception.
				if (isGroupRenamed) {
					taskResult = new GroupTaskResult(true , -1);
				} else {
					taskResult = new GroupTaskResult(false, R.string.mgr_group_rename_failure);
				}
			} else {
				taskResult = new GroupTaskResult(false, R.string.mgr_group_already_exist);
			}
		} else {
			taskResult = new GroupTaskResult(false, R.string.mgr_group_name_empty);
		}
		
		return taskResult;
	}
	
}
