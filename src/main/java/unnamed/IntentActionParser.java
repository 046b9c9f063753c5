/*
 * Turns an Intent's action string into the matching ContactsOperation, passing the whole intent to
 * that operation's constructor. Nine actions are recognized: set order, create, delete and rename
 * groups, move group contacts, move and delete contacts, and prepare email or SMS data.
 */
package unnamed;

import android.content.Intent;

public class IntentActionParser {

	public static ContactsOperation parse(Intent intent) {
		final String action = intent.getAction();
		// equals is called on the action itself, so an intent with no action throws
		// NullPointerException here.
		if (action.equals("com.mitavik.mobile.bcr.action.ACTION_SET_ORDER")) {
			return new SetOrderAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP")) {
			return new CreateGroupAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_DELETE_GROUPS")) {
			return new DeleteGroupsAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_RENAME_GROUP")) {
			return new RenameGroupAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_MOVE_GROUP_CONTACTS")) {
			return new MoveGroupContactsTask(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_MOVE_CONTACTS")) {
			return new MoveContactsAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_DELETE_CONTACTS")) {
			return new DeleteContactsAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_PREPARE_EMAIL_DATA")) {
			return new PrepareEmailDataAction(intent);
		} else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_PREPARE_SMS_DATA")) {
			return new PrepareSmsDataAction(intent);
		}
		// Any other action is rejected with IllegalArgumentException naming it; there is no
		// default operation.
		throw new IllegalArgumentException("Unknown action: " + action);
	}
}
