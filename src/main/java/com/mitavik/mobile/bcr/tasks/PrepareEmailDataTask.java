/*
 * Builds an email for one or more contacts. Each contact gets a vCard file, plus a JPEG when it
 * has image data, written into a fresh folder under the email files path and shared through
 * SharingFileProvider. The body is contact data rendered by DataConverter for EMAIL and wrapped in
 * an HTML string resource. A chooser is then started for ACTION_SEND_MULTIPLE. IO and database
 * failures are logged and returned as an unsuccessful result.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.enums.SendMethod;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.share.SharingFileProvider;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.ImageUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.StringUtils;
import com.mitavik.mobile.bcr.vcard.VCardHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrepareEmailDataTask implements GroupTask {

	private final String[] _contactsIds;

	public static Intent createTaskIntent(String[] contactsIds) {
		Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_PREPARE_EMAIL_DATA");
		intent.putExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS", contactsIds);
		return intent;
	}

	public PrepareEmailDataTask(Intent intent) {
		// createTaskIntent stores a String array, and reading it back as Serializable and casting
		// gives that array.
		_contactsIds = (String[]) intent.getSerializableExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS");
	}

	@Override
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException {
		Logger.d("PrepareEmailDataTask", "doAction()");

		try {
			// The directory must exist before old files are pruned from it and before per-contact
			// folders are made inside it.
			PathUtils.createEmailFilesDir();
			// Remove files older than one week
			FileUtils.deleteOldFiles(new java.io.File(PathUtils.getEmailFilesPath()), 604800000L);

			ArrayList<Uri> uris = new ArrayList<Uri>();
			int badNameCounter = 0;
			for (String contactId : _contactsIds) {
				// A unique folder per contact keeps two contacts with the same normalized name
				// from overwriting each other's files.
				File contactFolder = FileUtils.createUniqueDirectory(new File(PathUtils.getEmailFilesPath()), "tmp");

				Pair<String, String> contactName = DatabaseManager.getInstance().getContactName(contactId);

				// The two name parts are normalized and joined with a dot; a join that gives null
				// or only the dot becomes an empty string.
				String name = StringUtils.joinStrings(".", FileUtils.normalizeName(contactName.first), FileUtils.normalizeName(contactName.second));

				if (name == null || name.equals(".")) {
					name = "";
				}

				String rawName = FileUtils.normalizeName(name);

				File image = null;
				File vcard = null;
				// When normalizeName gives null, the files are named card1, card2 and so on,
				// counting only the contacts that reach this fallback.
				if (rawName != null) {
					image = new File(contactFolder, rawName + "." + "jpg");
					vcard = new File(contactFolder, rawName + "." + "vcf");
				} else {
					badNameCounter++;

					String fileName = String.format("card%s", Integer.valueOf(badNameCounter));

					image = new File(contactFolder, fileName + "." + "jpg");
					vcard = new File(contactFolder, fileName + "." + "vcf");
				}

				byte[] imageData = DatabaseManager.getInstance().getContactImageData(contactId);

				// A vCard is written and attached for every contact.
				VCardHelper.export(vcard.getAbsolutePath(), contactId, false, true, true);

				uris.add(SharingFileProvider.getShareUri(vcard));
				// No image file is written (or attached) when the contact has no image data.
				if (imageData != null) {
					ImageUtils.ImageSaver.saveImage(imageData, image.getAbsolutePath());
					uris.add(SharingFileProvider.getShareUri(image));
				}
			}

			String subject = null;
			List<Bundle> contactData = null;

			// Several contacts, or none, get the generic subject and an empty data list for the
			// body. Exactly one contact gets its own data and a subject formatted with its full
			// name, or with an empty string when the name is null.
			if (_contactsIds.length != 1) {
				subject = context.getString(R.string.mgr_business_cards_data);
				contactData = new ArrayList<Bundle>();
			} else {
				contactData = DatabaseManager.getInstance().getContactData(_contactsIds[0], false);
				String contactName = DatabaseManager.getInstance().getContactFullName(_contactsIds[0]);

				String subjectPattern = context.getString(R.string.mgr_business_card_data);
				subject = String.format(subjectPattern, contactName != null ? contactName : "");
			}

			String markup = DataConverter.getContactData(context, contactData, SendMethod.EMAIL);
			markup = String.format(context.getString(R.string.embedded_html_wrapper), markup);

			Intent sendEmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			sendEmailIntent.setType("plain/text");
			sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(markup));
			sendEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// The files go out as the sharing provider's content URIs (a file: URI may not leave
			// the app), which the mail app may read.
			sendEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not an
			// Activity.
			context.startActivity(Intent.createChooser(sendEmailIntent, context.getString(R.string.bcr_activity_send_email)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (IOException e) {
			Logger.e("PrepareEmailDataTask", "doInBackground failed", e);
			// The -1 means no message resource, so getErrorMessage returns null for this failure.
			return new GroupTaskResult(false, -1);
		} catch (BcrDatabaseException e) {
			Logger.e("PrepareEmailDataTask", "doInBackground failed", e);
			return new GroupTaskResult(false, -1);
		}

		return new GroupTaskResult(true, -1);
	}

}
