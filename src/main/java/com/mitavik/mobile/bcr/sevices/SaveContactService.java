/*
 * An IntentService that saves business-card data either to the device contacts or to the app's
 * cardholder database, then reports the outcome to the calling activity. The static start and save
 * helpers pack the data into an intent with one of three actions. Each intent also carries a
 * one-shot PendingIntent from createPendingResult. onHandleIntent runs initialize to load the
 * instance fields from the extras, or from DatabaseManager for the cardholder-to-contacts action.
 * It then runs saveContact to write through ContactSaver and sends result code 1 or 2 with the new
 * contact id. The fields hold one request at a time, since IntentService handles its intents one
 * by one.
 */
package com.mitavik.mobile.bcr.sevices;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;

public class SaveContactService extends IntentService {
	private static final String TAG = "SaveContactService";

	// actions
	private static final String ACTION_SAVE_TO_CONTACTS =
			"com.mitavik.mobile.bcr.SAVE_TO_CONTACTS";
	/**
	 * Sent by the start overloads that take a contact id and image Uri; only this action reads the
	 * image, creating date and save mode.
	 */
	private static final String ACTION_SAVE_TO_CARDHOLDER =
			"com.mitavik.mobile.bcr.SAVE_TO_CARDHOLDER";
	/**
	 * Sent only by save(); the card data and group name are loaded from the database by contact id
	 * rather than carried in the intent.
	 */
	private static final String ACTION_SAVE_FROM_CARDHOLDER_TO_CONTACTS =
			"com.mitavik.mobile.bcr.SAVE_FROM_CARDHOLDER_TO_CONTACTS";

	// extras for input intent
	private static final String BUSINESS_CARD_BUNDLES_EXTRA =
			"com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES";
	/**
	 * The account type and name extras are null when the caller passes no account.
	 */
	private static final String ACCOUNT_TYPE_EXTRA =
			"com.mitavik.mobile.bcr.ACCOUNT_TYPE";
	private static final String ACCOUNT_NAME_EXTRA =
			"com.mitavik.mobile.bcr.ACCOUNT_NAME";
	private static final String GROUP_NAME_EXTRA =
			"com.mitavik.mobile.bcr.GROUP_NAME";
	private static final String PENDING_RESULT_EXTRA =
			"com.mitavik.mobile.bcr.PENDING_RESULT";
	private static final String IMAGE_URI_EXTRA =
			"com.mitavik.mobile.bcr.IMAGE_URI";
	private static final String CONTACT_ID_EXTRA =
			"com.mitavik.mobile.bcr.CONTACT_ID";
	/**
	 * The date travels as a database-format string and is parsed back in initialize.
	 */
	private static final String CREATING_DATE_EXTRA =
			"com.mitavik.mobile.bcr.CREATING_DATE";
	private static final String SAVE_MODE_EXTRA =
			"com.mitavik.mobile.bcr.SAVE_MODE";
	private static final String BUSINESS_CARD_ROTATION_EXTRA =
			"com.mitavik.mobile.bcr.BUSINESS_CARD_ROTATION";

	/**
	 * Must be non-null and non-empty for any save to run; initialize returns false otherwise.
	 */
	private ArrayList<Bundle> _businessCardBundles;
	private String _accountType;
	private String _accountName;
	private String _groupName;
	private PendingIntent _pendingResult;

	/**
	 * For the cardholder action, null means a new card is inserted and a non-null id means that
	 * card is updated.
	 */
	private String _contactId;
	private Uri _imageUri;
	private Date _date;
	/**
	 * Stays 0 for both contact actions; for the cardholder action it is passed through unchanged
	 * to saveContactToCardHolder.
	 */
	private int _saveMode;
	private int _rotation;
	/**
	 * The id of the saved contact, for the result; null until a save succeeds.
	 */
	private String _resultContactId;

	/**
	 * A null account gives null account type and name. The service is started from the application
	 * context rather than the activity itself.
	 */
	public static void start(Activity requester,
							 ArrayList<Bundle> businessCardBundles,
							 AccountData account,
							 String groupName,
							 int requestCode,
							 int rotation) {
		String accountType = (account == null) ? null : account.getType();
		String accountName = (account == null) ? null : account.getName();

		// create funnel object for notifying about save result
		Intent funnel = new Intent();
		// The empty funnel intent comes back to the requester's onActivityResult under
		// requestCode. FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent pendingResult =
				requester.createPendingResult(requestCode, funnel, PendingIntent.FLAG_ONE_SHOT);
		// create intent for starting service
		Intent intent = new Intent(
				ACTION_SAVE_TO_CONTACTS, null, requester, SaveContactService.class)
				.putParcelableArrayListExtra(BUSINESS_CARD_BUNDLES_EXTRA, businessCardBundles)
				.putExtra(ACCOUNT_TYPE_EXTRA, accountType)
				.putExtra(ACCOUNT_NAME_EXTRA, accountName)
				.putExtra(GROUP_NAME_EXTRA, groupName)
				.putExtra(PENDING_RESULT_EXTRA, pendingResult)
				.putExtra(BUSINESS_CARD_ROTATION_EXTRA, rotation);
		// start service
		requester.getApplicationContext().startService(intent);
	}

	/**
	 * The card screen's form of the save into the device contacts. The device contacts take no
	 * image, so the back image's rotation has no use here.
	 */
	public static void start(Activity requester,
							 ArrayList<Bundle> businessCardBundles,
							 AccountData account,
							 String groupName,
							 int requestCode,
							 int rotation,
							 int backRotation) {
		start(requester, businessCardBundles, account, groupName, requestCode, rotation);
	}

	/**
	 * The editor's form of the save into the device contacts, as start above.
	 */
	public static void startWithAccount(Activity requester,
										ArrayList<Bundle> businessCardBundles,
										AccountData account,
										String groupName,
										int requestCode,
										int rotation,
										int backRotation) {
		start(requester, businessCardBundles, account, groupName, requestCode, rotation);
	}

	public static void start(Activity requester,
							 ArrayList<Bundle> businessCardBundles,
							 String contactId,
							 String groupName,
							 Uri imageUri,
							 Date date,
							 int requestCode,
							 int saveMode,
							 int rotation) {
		Intent funnel = new Intent();
		PendingIntent pendingResult =
				requester.createPendingResult(requestCode, funnel, PendingIntent.FLAG_ONE_SHOT);

		// pass date as string
		if (date == null) {
			date = new Date();
		}
		String creatingDateString = DateUtils.convertToDatabaseString(date);

		Intent intent = new Intent(
				ACTION_SAVE_TO_CARDHOLDER, null, requester, SaveContactService.class)
				.putParcelableArrayListExtra(BUSINESS_CARD_BUNDLES_EXTRA, businessCardBundles)
				.putExtra(IMAGE_URI_EXTRA, imageUri)
				.putExtra(PENDING_RESULT_EXTRA, pendingResult)
				.putExtra(CONTACT_ID_EXTRA, contactId)
				.putExtra(GROUP_NAME_EXTRA, groupName)
				.putExtra(GROUP_NAME_EXTRA, groupName)
				.putExtra(CREATING_DATE_EXTRA, creatingDateString)
				.putExtra(SAVE_MODE_EXTRA, saveMode)
				.putExtra(BUSINESS_CARD_ROTATION_EXTRA, rotation);
		requester.getApplicationContext().startService(intent);
	}

	/**
	 * The editor's form of the save to the cardholder database. The database (schema 3) keeps one
	 * image per card, the front one, so the back image and its rotation are not stored.
	 */
	public static void start(Activity requester,
							 ArrayList<Bundle> businessCardBundles,
							 String contactId,
							 String groupName,
							 Uri imageUri,
							 Uri backImageUri,
							 Date date,
							 int requestCode,
							 int saveMode,
							 int rotation,
							 int backRotation) {
		start(requester, businessCardBundles, contactId, groupName, imageUri, date, requestCode,
				saveMode, rotation);
	}

	/**
	 * Only the contact id and account are sent. initialize fetches the card bundles and group name
	 * from DatabaseManager.
	 */
	public static void save(Activity requester,
							 String contactId,
							 AccountData account,
							 int requestCode) {
		String accountType = (account == null) ? null : account.getType();
		String accountName = (account == null) ? null : account.getName();

		// create funnel object for notifying about save result
		Intent funnel = new Intent();
		PendingIntent pendingResult =
				requester.createPendingResult(requestCode, funnel, PendingIntent.FLAG_ONE_SHOT);
		// create intent for starting service
		Intent intent = new Intent(
				ACTION_SAVE_FROM_CARDHOLDER_TO_CONTACTS, null, requester, SaveContactService.class)
				.putExtra(CONTACT_ID_EXTRA, contactId)
				.putExtra(ACCOUNT_TYPE_EXTRA, accountType)
				.putExtra(ACCOUNT_NAME_EXTRA, accountName)
				.putExtra(PENDING_RESULT_EXTRA, pendingResult);
		// start service
		requester.getApplicationContext().startService(intent);
	}

	public SaveContactService() {
		super(TAG);
		// The system redelivers the intent if the process is killed before onHandleIntent returns.
		setIntentRedelivery(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.v(TAG, "onHandleIntent(" + intent + ")");
		// initialize fields and check preconditions
		if (!initialize(intent)) {
			Logger.w(TAG, "Failed to initialize");
			// fail, nothing to do
			return;
		}
		// do real work here
		String action = intent.getAction();
		boolean success = saveContact(action);
		// notify result: 1 on success, 2 on failure, with the saved contact's id
		int resultCode = success ? 1 : 2;
		// The id extra is null when the save failed.
		Intent result = new Intent().putExtra("com.mitavik.mobile.bcr.KEY_RESULT_CONTACT_ID", _resultContactId);
		ServiceHelper.sendResult(this, _pendingResult, resultCode, result);
	}

	/**
	 * The first two actions set every field, resetting the ones they don't use to null or 0, so
	 * values from an earlier intent don't carry over. An unknown action throws
	 * IllegalArgumentException.
	 */
	private boolean initialize(Intent intent) {
		String action = intent.getAction();
		if (action.equals(ACTION_SAVE_TO_CONTACTS)) {
			_businessCardBundles = intent.getParcelableArrayListExtra(BUSINESS_CARD_BUNDLES_EXTRA);
			_rotation = intent.getIntExtra(BUSINESS_CARD_ROTATION_EXTRA, 0);
			_contactId = null;
			_accountType = intent.getStringExtra(ACCOUNT_TYPE_EXTRA);
			_accountName = intent.getStringExtra(ACCOUNT_NAME_EXTRA);
			_groupName = intent.getStringExtra(GROUP_NAME_EXTRA);
			_imageUri = null;
			_date = null;
			_saveMode = 0;
			_pendingResult = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
		} else if (action.equals(ACTION_SAVE_TO_CARDHOLDER)) {
			_businessCardBundles = intent.getParcelableArrayListExtra(BUSINESS_CARD_BUNDLES_EXTRA);
			_contactId = intent.getStringExtra(CONTACT_ID_EXTRA);
			_rotation = intent.getIntExtra(BUSINESS_CARD_ROTATION_EXTRA, 0);
			_accountType = null;
			_accountName = null;
			_groupName = intent.getStringExtra(GROUP_NAME_EXTRA);
			_imageUri = intent.getParcelableExtra(IMAGE_URI_EXTRA);
			// Reverses the DateUtils.convertToDatabaseString conversion done in the cardholder
			// start overload.
			_date = DateUtils.parseFromDatabaseString(
					intent.getStringExtra(CREATING_DATE_EXTRA));
			_saveMode = intent.getIntExtra(SAVE_MODE_EXTRA, 0);
			_pendingResult = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
		} else if (action.equals(ACTION_SAVE_FROM_CARDHOLDER_TO_CONTACTS)) {
			_contactId = intent.getStringExtra(CONTACT_ID_EXTRA);
			_accountType = intent.getStringExtra(ACCOUNT_TYPE_EXTRA);
			_accountName = intent.getStringExtra(ACCOUNT_NAME_EXTRA);
			// A database error is logged and the bundles are cleared. The empty-check below then
			// fails, so no save runs and no result is sent.
			try {
				DatabaseManager databaseManager = DatabaseManager.getInstance();
				_businessCardBundles =
						databaseManager.getContactData(_contactId, true);
				_groupName = databaseManager.getContactGroupName(_contactId);
			} catch (BcrDatabaseException exception) {
				Logger.e(TAG, "initialize failed", exception);
				_businessCardBundles = null;
			}
			_imageUri = null;
			_date = null;
			_saveMode = 0;
			_pendingResult = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
		} else {
			throw new IllegalArgumentException("unknown action");
		}
		// For example, a one-card list returns true, while a null or empty list returns false.
		return _businessCardBundles != null && !_businessCardBundles.isEmpty();
	}

	private boolean saveContact(String action) {
		// Both contact actions share one branch, because the only difference between them is where
		// initialize got the bundles.
		ContactSaver contactSaver = new ContactSaver(this);
		boolean success;
		// save to contacts
		if (action.equals(ACTION_SAVE_TO_CONTACTS) ||
				action.equals(ACTION_SAVE_FROM_CARDHOLDER_TO_CONTACTS)) {
			String resultContactId = contactSaver.saveContactToContacts(
					_businessCardBundles, _accountType, _accountName, _groupName);
			// ContactSaver signals failure by returning a null id, so success depends only on
			// that.
			success = (resultContactId != null);
			_resultContactId = resultContactId;
			// save to cardholder
		} else if (action.equals(ACTION_SAVE_TO_CARDHOLDER)) {
			// create jpeg buffer
			byte[] imageBuffer = null;
			// An update with a contact id builds no full image, so null is passed as the image
			// buffer. Only an insert with an image Uri gets a full JPEG at quality 85.
			if (_contactId != null) {
				// update
			} else {
				// insert
				if (_imageUri != null) {
					Bitmap image = ImageUtils.loadImage(this, _imageUri);
					Bitmap rotatedImage = ImageUtils.rotation(image, _rotation);
					imageBuffer = ImageUtils.ImageSaver.getJpegBytes(
							rotatedImage, 85);
				}
			}
			byte[] previewBuffer = null;
			// A preview is built whenever an image Uri is present, on insert and on update alike.
			// The image is loaded and rotated again here, separately from the full-size buffer
			// above.
			if (_imageUri != null) {
				Bitmap image = ImageUtils.loadImage(this, _imageUri);
				Bitmap rotatedImage = ImageUtils.rotation(image, _rotation);
				Bitmap previewImage = ImageUtils.PreviewCreator.
						createPreview(rotatedImage,
										ImageUtils.PreviewCreator.CARDHOLDER_PREVIEW);
				previewBuffer = ImageUtils.ImageSaver.getJpegBytes(
						previewImage, 85);
			}
			// save contact
			String resultContactId = contactSaver.saveContactToCardHolder(
					_businessCardBundles, imageBuffer, _contactId, _groupName,
					previewBuffer, _date, null, null, 0.0, 0.0, _saveMode);
			success = (resultContactId != null);
			_resultContactId = resultContactId;
		} else
			throw new IllegalArgumentException("unknown action");
		return success;
	}
}
