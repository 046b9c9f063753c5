/*
 * Renders one contact's data as SMS text through DataConverter and starts the messaging app with
 * that text as the body. The smsto: intent is built in one of two forms, depending on the Android
 * version.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.enums.SendMethod;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;

public class PrepareSmsDataTask implements GroupTask {

	private final String _contactId;

	public static Intent createTaskIntent(String contactId) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_PREPARE_SMS_DATA");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_CONTACT_ID", contactId);
		return intent;
	}

	public PrepareSmsDataTask(Intent intent) {
		_contactId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_CONTACT_ID");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("PrepareSmsDataTask", "doAction()");

		// The false flag selects the same data form that PrepareEmailDataTask uses for a single
		// contact's body.
		ArrayList<Bundle> contactData = DatabaseManager.getInstance().getContactData(_contactId, false);

		String data = DataConverter.getContactData(context, contactData, SendMethod.SMS);

		Uri smsUri = Uri.parse("smsto:");
		Intent smsIntent;
		// From KitKat on, ACTION_SENDTO with the smsto: data is used; older versions use
		// ACTION_VIEW with the MMS/SMS directory type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			smsIntent = new Intent(Intent.ACTION_SENDTO);
			smsIntent.setData(smsUri);
		} else {
			smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
			smsIntent.setType("vnd.android-dir/mms-sms");
		}
		// The rendered text is passed in the sms_body extra.
		smsIntent.putExtra("sms_body", data);
		// This flag is needed because the Context passed to doAction may not be an Activity.
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(smsIntent);

		return new GroupTaskResult(true, -1);
	}

}
