/*
 * Turns an intent's action string into the matching GroupTask, whose constructor then reads its
 * own extras from the same intent. The strings match those set by the tasks' createTaskIntent
 * methods, so an intent built there comes back to its own task class.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Intent;

public class GroupTaskFactory {
	
	/**
	 * The intent must carry an action: a null action fails at the first equals call with
	 * NullPointerException, and an unmatched one raises IllegalArgumentException.
	 */
	public static GroupTask createGroupTask(Intent intent) {
		
		String action = intent.getAction();
		GroupTask challenge;

		// Only the action is compared; reading the extras is left to each task's constructor.
		if (action.equals("com.mitavik.mobile.bcr.action.ACTION_SET_ORDER")) {
			challenge = new SetOrderTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP")) {
			challenge = new CreateNewGroupTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_DELETE_GROUPS")) {
			challenge = new DeleteGroupsTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_RENAME_GROUP")) {
			challenge = new RenameGroupTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_MOVE_GROUP_CONTACTS")) {
			challenge = new MoveGroupContactsTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_MOVE_CONTACTS")) {
			challenge = new MoveContactsTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_DELETE_CONTACTS")) {
			challenge = new DeleteContactsTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_PREPARE_EMAIL_DATA")) {
			challenge = new PrepareEmailDataTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_PREPARE_SMS_DATA")) {
			challenge = new PrepareSmsDataTask(intent);
		} else {
			throw new IllegalArgumentException("Unknown action: " + action);
		}
		
		return challenge;
	}

}
