/*
 * Moves a list of contacts into another group with one DatabaseManager call, then shows a long
 * toast confirming the move.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MoveContactsTask implements GroupTask {

	private final List<String> _contactsIds;
	private final String _newGroupId;

	public static Intent createTaskIntent(ArrayList<String> contactsIds, String newGroupId) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_MOVE_CONTACTS");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS", contactsIds);
		intent.putExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID", newGroupId);
		return intent;
	}

	@SuppressWarnings("unchecked")
	public MoveContactsTask(Intent intent) {
		// The ids come back as the ArrayList that createTaskIntent stored as a serializable extra;
		// the target group id is a plain string extra.
		_contactsIds = (List<String>) intent.getSerializableExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS");
		_newGroupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("MoveContactsTask", "doAction()");

		DatabaseManager.getInstance().moveContacts(_contactsIds, _newGroupId);
		// The toast wording depends on the count: exactly one id uses the singular string, and
		// zero or more than one use the plural one. The toast appears only after a move that threw
		// no exception.
		if (_contactsIds.size() == 1) {
			ServiceHelper.showToast(context, R.string.mgr_business_card_move_to_group, Toast.LENGTH_LONG);
		} else {
			ServiceHelper.showToast(context, R.string.mgr_business_cards_move_to_group, Toast.LENGTH_LONG);
		}

		return new GroupTaskResult(true, -1);
	}

}
