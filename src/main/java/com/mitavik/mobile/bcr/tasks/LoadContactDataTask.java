/*
 * Loads a contact's card data, group name, photo URI and full name off the UI thread and hands
 * them to a listener. onPreExecute notifies the listener first, and doInBackground queries
 * DatabaseManager, keeping any database error in _error. onPostExecute then reports that error
 * before passing on the result. The result is null when the id is null, the contact does not exist
 * or loading failed.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.PhotosTable;

import java.util.ArrayList;

public class LoadContactDataTask extends AsyncTask<String, Void, LoadContactDataTaskResult> {

	private final Context _context;
	private final LoadContactDataTaskListener _listener;
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order, so no
	 * locking is used.
	 */
	private Exception _error;

	public interface LoadContactDataTaskListener {

		void onLoadContactdataTaskPreExecute();

		void onLoadContactdataTaskPostExecute(LoadContactDataTaskResult result);

		void onError(Exception error);

	}

	public LoadContactDataTask(Context context, LoadContactDataTaskListener listener) {
		this._context = context;
		this._listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (_listener != null) {
			_listener.onLoadContactdataTaskPreExecute();
		}
	}

	@Override
	protected LoadContactDataTaskResult doInBackground(String... params) {
		try {
			// Only the first parameter is used, and it is taken as the contact id.
			String contactId = params[0];
			if (contactId != null) {
				// A contact that does not exist gives a null result without onError being called.
				if (!DatabaseManager.getInstance().doesContactExist(contactId)) {
					return null;
				}

				ArrayList<Bundle> businessCardBundles = DatabaseManager.getInstance().getContactData(contactId, true);

				int groupId = DatabaseManager.getInstance().getContactGroupId(contactId);
				// The group id is fetched as an int and turned back into a string for
				// getGroupTitle.
				String groupName = DatabaseManager.getInstance().getGroupTitle(Integer.toString(groupId));
				String photoId = DatabaseManager.getInstance().getPhotoId(contactId);
				Uri imageUri = null;
				if (photoId != null) {
					// With no photo id the URI stays null; otherwise the id is appended to the
					// photos content URI.
					imageUri = Uri.withAppendedPath(PhotosTable.getContentUri(_context), photoId);
				}

				String contactName = DatabaseManager.getInstance().getContactFullName(contactId);

				return new LoadContactDataTaskResult(contactId, businessCardBundles, groupName, imageUri, contactName);
			}
		} catch (BcrDatabaseException e) {
			// onError is delivered on the UI thread, and onPostExecute still follows with null.
			_error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(LoadContactDataTaskResult result) {
		super.onPostExecute(result);
		if (_listener != null) {
			if (_error != null) {
				_listener.onError(_error);
			}
			_listener.onLoadContactdataTaskPostExecute(result);
		}
	}

}
