/*
 * Deletes a list of contacts whose ids travel in an intent as a serializable ArrayList.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeleteContactsTask implements GroupTask {

	private final List<String> _contactsIds;

	public static Intent createTaskIntent(ArrayList<String> contactsIds) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_DELETE_CONTACTS");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS", contactsIds);
		return intent;
	}

	@SuppressWarnings("unchecked")
	public DeleteContactsTask(Intent intent) {
		// The extra is read back as a List. createTaskIntent stores an ArrayList, which is
		// Serializable, so the unchecked cast matches what it wrote.
		_contactsIds = (List<String>) intent.getSerializableExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("DeleteContactsTask", "doAction()");

		// A BcrDatabaseException propagates to the caller, so reaching the return means the
		// deletion call completed.
		DatabaseManager.getInstance().deleteContacts(_contactsIds);
		
		return new GroupTaskResult(true, -1);
	}

}
