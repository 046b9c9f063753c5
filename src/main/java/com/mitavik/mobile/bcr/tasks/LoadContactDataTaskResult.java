/*
 * Holder with final fields for what LoadContactDataTask loads for one contact; imageUri is null
 * when the contact has no photo id.
 */
package com.mitavik.mobile.bcr.tasks;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class LoadContactDataTaskResult {

	public final String contactId;
	/**
	 * These bundles come from getContactData called with its flag set to true.
	 */
	public final ArrayList<Bundle> businessCardBundles;
	public final String groupName;
	public final Uri imageUri;
	public final String contactName;

	public LoadContactDataTaskResult(String contactId, ArrayList<Bundle> businessCardBundles, String groupName, Uri imageUri, String contactName) {
		this.contactId = contactId;
		this.businessCardBundles = businessCardBundles;
		this.groupName = groupName;
		this.imageUri = imageUri;
		this.contactName = contactName;
	}
}
