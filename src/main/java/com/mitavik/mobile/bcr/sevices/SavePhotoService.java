/*
 * Copies a photo file to a destination path on the service's worker thread, then asks the media
 * scanner to index the copy. start packs both paths into an intent. onHandleIntent checks the
 * paths, calls savePhoto, and shows a long error toast if the copy fails. ClientProxy bridges the
 * MediaScannerConnection callbacks: startScan stores the connection and connects,
 * onMediaScannerConnected scans the file, and onScanCompleted disconnects.
 */
package com.mitavik.mobile.bcr.sevices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class SavePhotoService extends IntentService {
	private static final String TAG = "SavePhotoService";

	private static final String SOURCE_PATH_EXTRA =
			"com.mitavik.mobile.bcr.SOURCE_PATH";
	private static final String DESTINATION_PATH_EXTRA =
			"com.mitavik.mobile.bcr.DESTINATION_PATH";

	public static void start(Context requester, String sourcePath, String destinationPath) {
		Intent intent = new Intent(requester, SavePhotoService.class)
				.putExtra(SOURCE_PATH_EXTRA, sourcePath)
				.putExtra(DESTINATION_PATH_EXTRA, destinationPath);
		requester.startService(intent);
	}

	private String _sourcePath;
	private String _destinationPath;

	public SavePhotoService() {
		super(TAG);
		// The intent is redelivered if the process dies before the copy finishes.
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
		// do real work
		if (!savePhoto()) {
			ServiceHelper.showToast(this, R.string.error_save_photo_failed, Toast.LENGTH_LONG);
		}
	}

	private boolean initialize(Intent intent) {
		_sourcePath = intent.getStringExtra(SOURCE_PATH_EXTRA);
		_destinationPath = intent.getStringExtra(DESTINATION_PATH_EXTRA);
		// The source only has to be non-null, while the destination must be neither null nor
		// empty.
		return (_sourcePath != null) && (!TextUtils.isEmpty(_destinationPath));
	}

	private boolean savePhoto() {
		boolean success = false;
		// copy photo files
		try {
			File destinationFile = new File(_destinationPath);
			// The parent directories are created before the copy writes the destination file.
			destinationFile.getParentFile().mkdirs();

			FileUtils.copyFile(_sourcePath, _destinationPath);
			success = true; // OK
		} catch (IOException exception) {
			Logger.e(TAG, "Error during saving photo to SD card", exception);
		}
		// update gallery via media scanning
		if (success) {
			// A null MIME type lets the scanner work out the type from the file's extension.
			ClientProxy client = new ClientProxy(_destinationPath, null);
			MediaScannerConnection connection =
					new MediaScannerConnection(getApplicationContext(), client);
			client.startScan(connection);
		}
		return success;
	}

	private static class ClientProxy
			implements MediaScannerConnection.MediaScannerConnectionClient {
		private final String _path;
		private final String _mimeType;
		private MediaScannerConnection _connection;

		ClientProxy(String filePath, String fileMimeType) {
			_path = filePath;
			_mimeType = fileMimeType;
		}

		@Override
		public void onMediaScannerConnected() {
			Logger.i(TAG, "Media scanner connected");
			_connection.scanFile(_path, _mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			Logger.i(TAG, "Scan completed: " + path);
			_connection.disconnect();
		}

		/**
		 * The connection must be stored before connect, because onMediaScannerConnected and
		 * onScanCompleted both use it.
		 */
		public void startScan(MediaScannerConnection connection) {
			_connection = connection;
			_connection.connect();
		}
	}
}
