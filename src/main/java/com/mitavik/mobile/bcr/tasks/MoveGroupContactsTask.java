/*
 * Moves contacts from one group id to a new group id through DatabaseManager.moveContacts, and
 * skips the call when the two ids are equal.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

public class MoveGroupContactsTask implements GroupTask {

	private final String _groupId;
	private final String _newGroupId;

	public static Intent createTaskIntent(String oldGroupId, String newGroupId) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_MOVE_GROUP_CONTACTS");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_GROUP_ID", oldGroupId);
		intent.putExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID", newGroupId);
		return intent;
	}

	public MoveGroupContactsTask(Intent intent) {
		_groupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_GROUP_ID");
		_newGroupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("MoveGroupContactsTask", "doAction()");

		// Equal ids, or both null, make the task a no-op that still reports success.
		if (!equalsNullCheck(_groupId, _newGroupId)) {
			DatabaseManager.getInstance().moveContacts(_groupId, _newGroupId);
		}

		return new GroupTaskResult(true, -1);
	}

	/**
	 * Equality that tolerates null: ("3","3") and (null,null) give true. (null,"3") and ("3",null)
	 * give false, the last because String.equals(null) is false.
	 */
	public static boolean equalsNullCheck(String str1, String str2) {
		return ((str1 != null && str1.equals(str2)) || (str1 == null && str2 == null));
	}

}
