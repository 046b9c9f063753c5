/*
 * Saves a scanned contact as one batch of content provider operations, either into the system
 * Contacts provider or into this app's own card, group, photo, data and rectangle tables. In each
 * batch the raw contact or card operation comes first, so later operations reach its row ID
 * through back-reference index 0. Group membership for system contacts is picked by account kind,
 * and each kind queries Groups and matches titles case-insensitively. Data rows come from Bundles
 * through DataConverter and gain a derived display name or formatted address. The batch runs
 * through BatchOperation, and the first result gives the returned ID.
 */
package com.mitavik.mobile.bcr.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Pair;

import com.mitavik.mobile.bcr.contentprovider.BcrCardItem;
import com.mitavik.mobile.bcr.contentprovider.BcrContentProvider;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DataTable;
import com.mitavik.mobile.bcr.contentprovider.GroupsTable;
import com.mitavik.mobile.bcr.contentprovider.PhotosTable;
import com.mitavik.mobile.bcr.contentprovider.RectsTable;
import com.mitavik.mobile.bcr.contentprovider.SafeContentResolver;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ContactSaver {
	private final Context _context;

	private final ContentResolver _contentResolver;

	public ContactSaver(Context context) {
		_context = context;
		_contentResolver = context.getContentResolver();
	}

	protected final Context getContext() {
		return _context;
	}

	/**
	 * Returns the new raw contact's ID, taken as the last path segment of the first result's URI,
	 * or null when the batch failed or produced no results.
	 */
	public String saveContactToContacts(List<Bundle> listData, String accountType, String accountName, String groupName) {
		String contactId = null;
		BatchOperation operations = new BatchOperation();
		operations.add(ContentProviderOperation
			.newInsert(RawContacts.CONTENT_URI)
			.withYieldAllowed(true)
			.withValue(RawContacts.ACCOUNT_TYPE, accountType)
			.withValue(RawContacts.ACCOUNT_NAME, accountName)
			.build());
		// A null operation means no usable group was found, so the contact is saved without a
		// group membership row.
		ContentProviderOperation groupOperation = createGroupOperation(accountName, accountType, groupName);
		if (groupOperation != null) {
			operations.add(groupOperation);
		}
		for (Bundle data : listData) {
			// Passing a null ID makes each data row take its raw_contact_id from back-reference 0,
			// which is the raw contact insert above.
			ContentProviderOperation contentProviderOperation = createOperation(data, ContactsContract.Data.CONTENT_URI, null);
			if (contentProviderOperation != null)
				operations.add(contentProviderOperation);
		}
		ContentProviderResult[] result = operations.execute(new SafeContentResolver(_contentResolver), ContactsContract.AUTHORITY);
		if (result != null && result.length != 0)
			contactId = result[0].uri.getLastPathSegment();
		return contactId;
	}

	/**
	 * A null id creates a new card, and a non-null id rewrites the card with that _id. In both
	 * cases operation 0 is the card insert or update and operation 1 is the group insert, and the
	 * back-references below depend on that order. A saveMode of -1 leaves save_type unset.
	 */
	public String saveContactToCardHolder(List<Bundle> listData,
			byte[] photoBytes, 
			String id,
			String groupName, 
			byte[] photoPreviewBytes,
			Date scanDate, 
			String category, 
			byte[] salesForceData, 
			double geoLatitude, double geoLongitude,
			int saveMode) {
		BatchOperation operations = new BatchOperation();
		if (id == null) {
			// The group_id of 1 is overwritten later in the same batch by the back-reference to
			// the group insert.
			Builder newInsert = ContentProviderOperation.newInsert(ContactsTable.getContentUri(getContext())).withValue("group_id", 1).withValue("card_id", UUID.randomUUID().toString())
					.withYieldAllowed(true);
			if (photoPreviewBytes != null) {
				newInsert.withValue("icon", photoPreviewBytes);
			}
			// A missing scan date falls back to the current time.
			newInsert.withValue("time", DateUtils.convertToDatabaseString(scanDate != null ? scanDate : new Date()));
			newInsert.withValue("place_name", category);
			newInsert.withValue("geo_group", category);
			newInsert.withValue("sales_force_data", salesForceData);
			newInsert.withValue("geo_latitude_number", geoLatitude);
			newInsert.withValue("geo_longitude_number", geoLongitude);
			if (saveMode != -1){				
				newInsert.withValue("save_type", saveMode);
			}
			operations.add(newInsert.build());
		} else {
			Builder newUpdate = ContentProviderOperation.newUpdate(ContactsTable.getContentUri(getContext()))
					.withSelection("_id=?", new String[] { id }).withValue("status", BcrCardItem.CardStatus.CHANGED_BODY.name())
					.withValue("is_delete", "0").withValue("is_edited", "2");
			if (saveMode != -1){				
				newUpdate.withValue("save_type", saveMode);
			}
			operations.add(newUpdate.build());
		}
		// Each save inserts a new group row titled groupName, and its result at index 1 supplies
		// the card's group_id.
		operations.add(ContentProviderOperation.newInsert(GroupsTable.getContentUri(getContext())).withValue("title", groupName).build());
		if (id != null) {
			operations.add(ContentProviderOperation.newUpdate(ContactsTable.getContentUri(getContext())).withSelection("_id=?", new String[] { id })
					.withValueBackReference("group_id", 1).build());
		} else {
			// withSelectionBackReference(0, 0) replaces selection argument 0 with the ID produced
			// by operation 0, so this update targets the card that was just inserted.
			operations.add(ContentProviderOperation.newUpdate(ContactsTable.getContentUri(getContext())).withSelection("_id=?", new String[] { "-1" })
					.withSelectionBackReference(0, 0).withValueBackReference("group_id", 1).build());
		}
		// Photos are only added for new cards, and they are linked to the card through
		// back-reference 0.
		if (photoBytes != null && id == null) {
			operations.add(ContentProviderOperation.newInsert(PhotosTable.getContentUri(getContext())).withValueBackReference("contact_id", 0)
					.withValue("value", photoBytes).build());
		}
		// For an existing card every data row is deleted before the rows from listData are
		// inserted, so the data is replaced rather than appended.
		if (id != null) {
			operations.add(ContentProviderOperation.newDelete(DataTable.getContentUri(getContext())).withSelection("raw_contact_id = ? ", new String[] { id }).build());
		}
		for (Bundle data : listData) {
			ContentProviderOperation contentProviderOperation = createOperation(data, DataTable.getContentUri(getContext()), id);

			if (contentProviderOperation != null) {
				operations.add(contentProviderOperation);

				List<Pair<String, String>> rectangles = DataConverter.bundleToRectangleList(data);

				// The index of the data insert just added, which lets each rectangle's data_id
				// back-reference that row's new ID. For example, with five operations queued after
				// the add, dataId is 4.
				int dataId = operations.size() - 1;
				for (Pair<String, String> rect : rectangles) {
					ContentProviderOperation createRectangleOperation = createRectangleOperation(rect, dataId);
					if (createRectangleOperation != null) {
						operations.add(createRectangleOperation);
					}
				}
			}
		}
		ContentProviderResult[] result = operations.execute(new SafeContentResolver(_contentResolver), BcrContentProvider.getAuthority(getContext()));
		// The sync service is started whether the batch succeeded or failed.
		SyncService.start(_context);
		// On the update path the caller's id is returned even if the batch failed. Only new cards
		// read the ID from result 0.
		if (id == null) {
			if (result != null && result.length != 0) {
				id = result[0].uri.getLastPathSegment();
			} else {
				id = null;
			}
		}
		return id;
	}

	/**
	 * Builds one rectangle row whose key and value come from the pair's first and second elements.
	 */
	private ContentProviderOperation createRectangleOperation(Pair<String, String> pair, int dataId) {
		Builder insert = ContentProviderOperation.newInsert(RectsTable.getContentUri(getContext())).withValueBackReference("data_id", dataId);
		ContentValues values = new ContentValues();
		values.put("key", pair.first);
		values.put("value", pair.second);
		insert.withValues(values);

		return insert.build();
	}

	/**
	 * Only when both account values are null are groups without an account searched. A Google
	 * account type takes the Google path, and any other combination, including only one null
	 * value, takes the generic path.
	 */
	private final ContentProviderOperation createGroupOperation(String accountName, String accountType, String groupName) {
		if (accountType == null && accountName == null) {
			return createContactsGroupOperation(groupName);
		} else if ("com.google".equals(accountType)) {
			return createGoogleGroupOperation(accountName, accountType, groupName);
		} else {
			return createOtherGroupOperation(accountName, accountType, groupName);
		}
	}

	/**
	 * Looks among groups that have no account and returns null when no title matches. The group's
	 * source ID is preferred, and its row ID is used when the source ID is null.
	 */
	private ContentProviderOperation createContactsGroupOperation(String groupName) {
		String[] proj = new String[] { Groups._ID, Groups.SOURCE_ID, Groups.TITLE };
		Cursor cursor = null;
		try {
			cursor = _contentResolver.query(Groups.CONTENT_URI, proj, Groups.ACCOUNT_NAME + " IS NULL AND " + Groups.ACCOUNT_TYPE + " IS NULL", null, null);
			int index = findMatch(cursor, groupName);
			if (index == -1) {
				return null;
			}
			cursor.moveToPosition(index);
			int rowIdColumn = cursor.getColumnIndexOrThrow(Groups._ID);
			int sourceIdColumn = cursor.getColumnIndexOrThrow(Groups.SOURCE_ID);
			String sourceId = cursor.getString(sourceIdColumn);
			return sourceId != null ? createGroupMembershipOperation(sourceId) : createGroupMembershipOperation(cursor.getLong(rowIdColumn));
		} finally {
			CloseableUtils.close(cursor);
		}
	}

	/**
	 * Looks only among synced groups of the account. When the requested title is absent, it falls
	 * back to the group titled "System Group: My Contacts", and it returns null if that is also
	 * missing. Membership is always keyed by source ID.
	 */
	private final ContentProviderOperation createGoogleGroupOperation(String accountName, String accountType, String groupName) {
		String[] proj = new String[] { Groups.SOURCE_ID, Groups.TITLE };
		String[] selArgs = new String[] { accountName, accountType };
		Cursor cursor = null;
		try {
			cursor = _contentResolver.query(Groups.CONTENT_URI, proj, Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.SHOULD_SYNC + "<>0", selArgs, null);
			int index = findMatch(cursor, groupName);

			if (index == -1) {
				index = findMatch(cursor, "System Group: My Contacts");
				if (index == -1) {
					return null;
				}
			}
			cursor.moveToPosition(index);
			String sourceId = cursor.getString(cursor.getColumnIndex(Groups.SOURCE_ID));
			return createGroupMembershipOperation(sourceId);
		} finally {
			CloseableUtils.close(cursor);
		}
	}

	/**
	 * Unlike the Google path, a missing title falls back to the first synced group of the account.
	 * Null is returned only when the account has no synced groups at all.
	 */
	private ContentProviderOperation createOtherGroupOperation(String accountName, String accountType, String groupName) {
		String[] proj = new String[] { Groups._ID, Groups.SOURCE_ID, Groups.TITLE };
		String[] selArgs = new String[] { accountName, accountType };
		Cursor cursor = null;
		try {
			cursor = _contentResolver.query(Groups.CONTENT_URI, proj, Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.SHOULD_SYNC + "<>0", selArgs, null);
			int index = findMatch(cursor, groupName);
			if (index == -1) {
				if (cursor.getCount() == 0) {
					return null;
				}
				index = 0;
			}
			cursor.moveToPosition(index);
			int rowIdColumn = cursor.getColumnIndexOrThrow(Groups._ID);
			int sourceIdColumn = cursor.getColumnIndexOrThrow(Groups.SOURCE_ID);
			String sourceId = cursor.getString(sourceIdColumn);
			return sourceId != null ? createGroupMembershipOperation(sourceId) : createGroupMembershipOperation(cursor.getLong(rowIdColumn));
		} finally {
			CloseableUtils.close(cursor);
		}
	}

	/**
	 * Scans rows in order and returns the position of the first title equal to groupName ignoring
	 * case, or -1 when there is none. The cursor is left on the last visited row, so callers
	 * reposition it themselves. A null groupName never matches, because equalsIgnoreCase(null) is
	 * false.
	 */
	private int findMatch(Cursor c, String groupName) {
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			String name = c.getString(c.getColumnIndex(Groups.TITLE));
			if (name != null && name.equalsIgnoreCase(groupName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Inserts a membership data row for the raw contact at back-reference 0, identifying the group
	 * by its source ID.
	 */
	private static ContentProviderOperation createGroupMembershipOperation(String groupSourceId) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE).withValue(GroupMembership.GROUP_SOURCE_ID, groupSourceId).build();
	}

	/**
	 * Same as the source-ID variant, except the group is identified by its row ID.
	 */
	private static ContentProviderOperation createGroupMembershipOperation(long groupRowId) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE).withValue(GroupMembership.GROUP_ROW_ID, groupRowId).build();
	}

	/**
	 * Returns null when the Bundle converts to no values, so callers skip that entry. The MIME
	 * type is read from the Bundle and selects the derived column to add.
	 */
	private final ContentProviderOperation createOperation(Bundle data, Uri tableUri, String id) {
		String mimeType = data.getString(Data.MIMETYPE);
		ContentValues values = DataConverter.bundleToContentValues(data);
		if (values.size() == 0)
			return null;
		complementOperation(values, mimeType);

		Builder newInsert = ContentProviderOperation.newInsert(tableUri);
		// Existing cards link data rows to the given ID directly, and new rows link through
		// back-reference 0.
		if (id != null) {
			newInsert = newInsert.withValue("raw_contact_id", id);
		} else {
			newInsert = newInsert.withValueBackReference("raw_contact_id", 0);
		}
		return newInsert.withValues(values).build();
	}

	/**
	 * Only structured name and postal rows get a derived column. Values of other MIME types are
	 * left as they are.
	 */
	private static void complementOperation(ContentValues values, String mimeType) {
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			values.put(StructuredName.DISPLAY_NAME, composeDisplayName(values));
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			values.put(StructuredPostal.FORMATTED_ADDRESS, composeFormattedAddress(values));
		}
	}

	/**
	 * Given, middle and family names are joined with spaces, and that text is then joined with the
	 * suffix by a comma and a space.
	 */
	private static String composeDisplayName(ContentValues values) {
		String nameParts[] = new String[] { values.getAsString(StructuredName.GIVEN_NAME), values.getAsString(StructuredName.MIDDLE_NAME),
				values.getAsString(StructuredName.FAMILY_NAME) };
		String displayNameParts[] = new String[] { StringUtils.joinStrings(" ", nameParts), values.getAsString(StructuredName.SUFFIX) };
		return StringUtils.joinStrings(", ", displayNameParts);
	}

	/**
	 * The result has three lines: street and neighborhood (the PO box when street is empty); city,
	 * region and postcode; then country.
	 */
	private static String composeFormattedAddress(ContentValues values) {
		String[] streetParts = new String[] { values.getAsString(StructuredPostal.STREET), values.getAsString(StructuredPostal.NEIGHBORHOOD) };
		String street = StringUtils.joinStrings(", ", streetParts);
		String[] cityParts = new String[] { values.getAsString(StructuredPostal.CITY), values.getAsString(StructuredPostal.REGION),
				values.getAsString(StructuredPostal.POSTCODE) };
		String[] addrParts = new String[] { !street.isEmpty() ? street : values.getAsString(StructuredPostal.POBOX),
				StringUtils.joinStrings(", ", cityParts), values.getAsString(StructuredPostal.COUNTRY) };
		return StringUtils.joinStrings("\n", addrParts);
	}
}
