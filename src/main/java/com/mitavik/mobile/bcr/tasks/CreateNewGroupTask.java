/*
 * Creates a group from a title carried in an intent extra and returns the outcome as a
 * GroupTaskResult. It succeeds only for a non-empty title that getGroupId does not already resolve
 * to a group.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

public class CreateNewGroupTask implements GroupTask {

	private final String _title;

	/**
	 * Builds the intent that GroupTaskFactory maps back to this class, with the title under the
	 * same extra key the constructor reads.
	 */
	public static Intent createTaskIntent(String title) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_GROUP_TITLE", title);
		return intent;
	}

	public CreateNewGroupTask(Intent intent) {
		_title = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_GROUP_TITLE");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("CreateNewGroupTask", "doAction()");

		GroupTaskResult taskResult;
		if (!TextUtils.isEmpty(_title)) {
			// A return of -1 is taken to mean no group has this title, so a duplicate title gives
			// mgr_group_already_exist.
			if (DatabaseManager.getInstance().getGroupId(_title) == -1) {
				String id = DatabaseManager.getInstance().createGroup(_title);
				if (id != null) {
					// On success the result carries the title and the new id, with -1 as the
					// message id, so getErrorMessage yields null.
					taskResult = new GroupTaskResult(true, -1, _title, id);
				} else {
					taskResult = new GroupTaskResult(false, R.string.mgr_cannot_create_group);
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
