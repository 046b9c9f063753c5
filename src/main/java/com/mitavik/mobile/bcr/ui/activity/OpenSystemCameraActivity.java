/*
 * Launches the system camera app to take one photo into a temporary file, then passes the file's
 * bytes through ImageCodec.DEFAULT.rotate, rewrites them and sends the content URI on. startCamera
 * hands the photo to RecognitionActivity; startCameraForResult sets NEED_PHOTO_ONLY, uses a
 * separate file name and returns the URI to the caller. photoFile, photoUri and needPhotoOnly are
 * saved and restored so the result can still be handled if the activity is recreated while the
 * camera is open. CapturedPhoto does the read, rotate and write as soon as it is constructed.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.mitavik.mobile.bcr.share.SharingFileProvider;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.AnalyticsTracker;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.CameraUtils;
import unnamed.ImageCodec;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.MediaScanner;
import unnamed.Injector;
import unnamed.SessionHelper;

public class OpenSystemCameraActivity extends BCRCheckInitializedActivity {
    // region Constants
    private static final String TAG = "OpenSystemCameraActivity";

    private static final String KEY_IMAGE_FILE = "KEY_IMAGE_FILE";
    private static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";
    private static final String NEED_PHOTO_ONLY = "NEED_PHOTO_ONLY";
    private static final String CAPTURE_JPG = "capture.jpg";
    private static final String BACK_CAPTURE_JPG = "capture_back.jpg";
    private static final int MEDIA_ACTION_RESULT = 1;
    // endregion

    // region Static Methods
    public static void startCamera(Context context) {
        context.startActivity(new Intent(context, OpenSystemCameraActivity.class));
    }

    /**
     * setFlags replaces any flags already on the intent; the caller receives the outcome in its
     * onActivityResult under requestCode.
     */
    public static void startCameraForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, OpenSystemCameraActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(NEED_PHOTO_ONLY, true);
        activity.startActivityForResult(intent,requestCode);
    }
    // endregion

    // region Fields
    public boolean resultHandled = false;
    public boolean needPhotoOnly;
    /**
     * False only between a recreation and the next onStart, so a restored activity skips one
     * onScreenShown call: after a rotation the first onStart resets the flag to true without
     * tracking, and later starts track again.
     */
    public boolean shouldTrackOnStart = true;
    public File photoFile;
    public Uri photoUri;
    public AnalyticsTracker analytics;
    public MediaScanner mediaScanner;
    // endregion

    // region Methods
    public final void captureToFile(boolean needPhotoOnly) {
        try {
            PathUtils.createTempPhotosDir();

            String saveFolder = PathUtils.getTempPhotosPath();
            String filename = needPhotoOnly ? BACK_CAPTURE_JPG : CAPTURE_JPG;
            photoFile = new File(saveFolder, filename);
            photoUri = SharingFileProvider.getUriForFile(photoFile);

            startCaptureIntent(photoUri);
        } catch (IOException e) {
            Logger.error(TAG, "Failed to save file to SD card", e);
            finish();
        }
    }

    public final void startCaptureIntent(Uri photoUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size image to photoUri instead of
        // returning a thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intent, MEDIA_ACTION_RESULT);
    }

    private class CapturedPhoto {

        public final String fileName;

        public CapturedPhoto(boolean needPhotoOnly) {
            fileName = needPhotoOnly ? BACK_CAPTURE_JPG : CAPTURE_JPG;
            savePhoto();
        }

        public final void savePhoto() {
            // Null means the file could not be read; the error is already logged and nothing is
            // written.
            byte[] buffer = readPhotoBytes();
            if (buffer == null) {
                return;
            }
            byte[] rotatedBuffer = ImageCodec.DEFAULT.rotate(buffer);
            writePhotoBytes(rotatedBuffer);
        }

        public final byte[] readPhotoBytes() {
            try {
                String saveFolder = PathUtils.getTempPhotosPath();
                File file = new File(saveFolder, fileName);

                return FileUtils.loadDataFromStream(file);
            } catch (IOException e) {
                Logger.error(TAG, "Failed to load photo", e);
                return null;
            }
        }

        public final void writePhotoBytes(byte[] buffer) {
            try {
                File file = null;

                // The rotated bytes overwrite the file of the same name in the temp folder, the
                // one photoFile names.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        PathUtils.createTempPhotosDir();

                        String saveFolder = PathUtils.getTempPhotosPath();
                        File captureFile = new File(saveFolder, fileName);
                        writeToFile(captureFile, buffer);
                        file = captureFile;
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to save file to SD card", e);
                    }
                }

                // fall back to app-private storage if the external copy was not written
                if (file == null) {
                    writeStreamAndClose(openFileOutput(CAPTURE_JPG, Activity.MODE_PRIVATE), buffer);
                }
            } catch (IOException e) {
                Logger.error(TAG, "Failed to save captured photo", e);
            }
        }

        public final void writeToFile(File file, byte[] buffer) throws IOException {
            writeStreamAndClose(new FileOutputStream(file), buffer);
        }

        /**
         * The stream is closed in the finally block even when write or flush throws, and the
         * exception still reaches the caller.
         */
        public final void writeStreamAndClose(OutputStream outputStream, byte[] buffer)
                throws IOException {
            try {
                outputStream.write(buffer);
                outputStream.flush();
            } finally {
                CloseableUtils.close(outputStream);
            }
        }
    }
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // Injection runs before the initialization check, so it happens even when onCreate returns
        // early.
        Injector.inject(this, Injector.openScope("ROOT_SCOPE"));

        if (!isInitialized()) {
            return;
        }

        // Only a fresh start reads the extra and opens the camera; after recreation the camera is
        // not launched again and the saved file and URI are restored for onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                needPhotoOnly = intent.getBooleanExtra(NEED_PHOTO_ONLY, false);
            }
            captureToFile(needPhotoOnly);
        } else {
            //restore instance state
            photoFile = (File) savedInstanceState.getSerializable(KEY_IMAGE_FILE);
            photoUri = savedInstanceState.getParcelable(KEY_IMAGE_URI);
        }
        shouldTrackOnStart = savedInstanceState == null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // needPhotoOnly is restored only here, because the recreation branch of onCreate reads
        // just the file and URI.
        needPhotoOnly = savedInstanceState.getBoolean(NEED_PHOTO_ONLY);
        photoFile = (File) savedInstanceState.getSerializable(KEY_IMAGE_FILE);
        photoUri = savedInstanceState.getParcelable(KEY_IMAGE_URI);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_IMAGE_FILE, photoFile);
        outState.putParcelable(KEY_IMAGE_URI, photoUri);
        outState.putBoolean(NEED_PHOTO_ONLY, needPhotoOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldTrackOnStart) {
            analytics.onScreenShown();
        } else {
            shouldTrackOnStart = true;
        }
    }
    // endregion

    // region Events
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult()");

        switch (requestCode) {
            case MEDIA_ACTION_RESULT:
                // resultHandled stops a second RESULT_OK delivery from processing the photo twice;
                // any other result code, such as a cancel, falls through to finish with no photo
                // handled.
                if (resultCode == RESULT_OK && !resultHandled) {
                    resultHandled = true;
                    // The media scan runs on photoFile before CapturedPhoto rewrites it.
                    if (CameraUtils.isMediaScanEnabled(this)) {
                        mediaScanner.scanFile(photoFile);
                    }
                    if (needPhotoOnly) {
                        new CapturedPhoto(true);
                        Intent intent = new Intent();
                        SessionHelper.onPhotoCaptured(this);
                        // The caller receives the content URI, not a file name, under the
                        // photo_file_name key.
                        intent.putExtra("photo_file_name", photoUri);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        new CapturedPhoto(false);
                        Boolean hasBackCamera = CameraUtils.hasBackCamera(this);
                        analytics.trackPhoto("System Camera", hasBackCamera);
                        RecognitionActivity.start(this, photoUri, false);
                    }
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    // endregion
}
