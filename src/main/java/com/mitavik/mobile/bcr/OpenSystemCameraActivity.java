/*
 * Launches the system camera app to capture one photo into a fixed file in the app's temporary
 * photo folder. After a successful capture it rescales that photo to the ImageStorage bounds, then
 * either returns its Uri to the caller (photo-only mode) or hands it to RecognitionActivity.
 * onCreate picks the file and starts the capture, and onActivityResult runs PhotoSaver
 * synchronously on the result. onSaveInstanceState and onRestoreInstanceState carry the file Uri
 * and the mode across recreation while the camera app is in front. Every result for the camera
 * request finishes the activity, whether the capture succeeded or not.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;


import unnamed.AppPaths;
import unnamed.ImageLoader;
import unnamed.ImageStorage;
import unnamed.IoUtils;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.Settings;
import unnamed.Analytics;
import unnamed.StorageChecker;

public class OpenSystemCameraActivity extends BCRCheckInitializedActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, OpenSystemCameraActivity.class));
    }

    /**
     * Photo-only mode writes to capture_back.jpg and ends with RESULT_OK plus a "photo_file_name"
     * extra holding the file Uri. The caller receives this in its onActivityResult under request
     * code 4, or receives RESULT_CANCELED when the capture is abandoned.
     */
    public static void startPhotoOnly(Activity context) {
        Intent intent = new Intent(context, OpenSystemCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(NEED_PHOTO_ONLY, true);
        context.startActivityForResult(intent, 4);
    }

    /**
     * Only results carrying this code are handled here; any other request code is passed to the
     * superclass.
     */
    private static final int REQUEST_CODE_SYSTEM_CAMERA = 1;
    private static final String NEED_PHOTO_ONLY = "NEED_PHOTO_ONLY";
    private static final String LOG_TAG = "OpenSystemCameraActivity";
    private static final String KEY_IMAGE_URI = "KEY_IMAGE_URI";

    /**
     * Read from the launching intent on first creation and from the saved state after recreation.
     */
    private boolean needPhotoOnly;
    private Uri imageUri;
    /**
     * Set on the first successful result, so a repeated delivery cannot run PhotoSaver or start
     * recognition twice.
     */
    private boolean photoTaken = false;
    /**
     * False only between a recreation and its first onStart, so a configuration change does not
     * log the camera screen again. onStart then re-arms it for later returns.
     */
    private boolean screenTrackPending = true;


    @Override
    protected void onStart() {
        super.onStart();
        if (screenTrackPending) {
            Analytics.trackScreen(R.string.gat_sc_camera);
        }
        else {
            screenTrackPending = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // When the base class reports the app uninitialized nothing is set up, and
        // screenTrackPending keeps its initial true.
        if (!isInitialized()) {
            return;
        }
        // On recreation the earlier instance already started the camera app, so only the Uri is
        // restored instead of launching a second capture.
        if (savedInstanceState == null) {
            Intent callingIntent = getIntent();
            if (callingIntent != null) {
                needPhotoOnly = callingIntent.getBooleanExtra(NEED_PHOTO_ONLY, false);
            }
            File photoFile;
            boolean needPhotoOnly = this.needPhotoOnly;
            try {
                String name;
                AppPaths.createDirs(AppPaths.getPath("MITAVIK/BCR/Photos/Temp/"));
                String dir;
                // Both modes use the same folder and differ only in file name, which lets
                // PhotoSaver rebuild the path from the name alone.
                if (needPhotoOnly) {
                    dir = AppPaths.getPath("MITAVIK/BCR/Photos/Temp/");
                    name = "capture_back.jpg";
                } else {
                    dir = AppPaths.getPath("MITAVIK/BCR/Photos/Temp/");
                    name = "capture.jpg";
                }
                photoFile = new File(dir, name);
                imageUri = Uri.fromFile(photoFile);
                Uri imageUri2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri2=FileProvider.getUriForFile(this, "com.mitavik.mobile.bcr.provider", photoFile);
                } else {
                    imageUri2=Uri.fromFile(photoFile);
                }
                // With EXTRA_OUTPUT set, the camera writes the full-size image into that file
                // instead of returning a thumbnail, which is why the result data is not read.
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
                startActivityForResult(imageCaptureIntent, REQUEST_CODE_SYSTEM_CAMERA);
            }
            catch (IOException e) {
                //if android can't make temp file
                Logger.error(LOG_TAG, "Failed to save file to SD card", e);
                finish();
            }
        }
        else {
            imageUri = savedInstanceState.getParcelable(KEY_IMAGE_URI);
        }
        screenTrackPending = savedInstanceState == null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(LOG_TAG, "onActivityResult()");
        switch (requestCode) {
            case REQUEST_CODE_SYSTEM_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (!photoTaken) {
                        photoTaken = true;
                        if (needPhotoOnly) {
                            new PhotoSaver(true);
                            Intent result = new Intent();
                            ImageLoader.prepare();
                            result.putExtra("photo_file_name", imageUri);
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            new PhotoSaver(false);
                            Analytics.trackEvent(R.string.gat_ec_take_photo, R.string.gat_ea_photo_camera_system, getString(Settings.isAutoCropEnabled(this) ? R.string.gat_lb_autocrop_on : R.string.gat_lb_autocrop_off));
                            RecognitionActivity.startForResult(this, imageUri, false);
                        }
                    }
                }
                // Also reached when the capture is cancelled or fails, so the activity closes with
                // no result set.
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The Uri and mode are saved because the process may be killed while the camera app is in
        // front. The restored mode decides which branch the late result takes.
        outState.putParcelable(KEY_IMAGE_URI, imageUri);
        outState.putBoolean(NEED_PHOTO_ONLY, needPhotoOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onActivityResult is delivered to a recreated instance, so needPhotoOnly is
        // back in place when the result is handled.
        needPhotoOnly = savedInstanceState.getBoolean(NEED_PHOTO_ONLY);
        imageUri = savedInstanceState.getParcelable(KEY_IMAGE_URI);
    }

    /**
     * Does all its work in the constructor on the calling thread: read the capture file named by
     * the mode, decode it, rescale it, re-encode it and write it back. If the file cannot be read
     * or decoded, it returns early and the camera's file is left untouched.
     */
    final class PhotoSaver {
        private static final String LOG_TAG = "OpenSystemCameraActivity";
        private final String fileName;

        PhotoSaver(boolean isBackCard) {
            fileName = isBackCard ? "capture_back.jpg" : "capture.jpg";
            byte[] photoData = loadPhoto();
            Bitmap photoBitmap;
            if (photoData != null) {
                photoBitmap = ImageStorage.decode(new ImageStorage.Source.Bytes(photoData),
                        new ImageStorage.Source.Options());
                // The photo is scaled so one side meets its bound and the other side stays within
                // it, keeping the aspect ratio.
                ImageStorage.Size.Bounds bounds = new ImageStorage.Size.Bounds();
                if (photoBitmap != null) {
                    int sourceWidth = photoBitmap.getWidth();
                    int sourceHeight = photoBitmap.getHeight();
                    // Scale to fit the bounds, keeping the aspect ratio
                    double sourceRatio = (double) sourceWidth / sourceHeight;
                    double targetRatio = (double) bounds.maxWidth / bounds.maxHeight;
                    int desiredWidth;
                    int desiredHeight;
                    // Example: a 4000x3000 photo (ratio 1.33) against 1600x1600 bounds (ratio 1.0)
                    // takes this branch, giving width 1600 and height 1600*3000/4000 = 1200. A
                    // 3000x4000 photo takes the other branch: height 1600, width 1200. Smaller
                    // photos are enlarged the same way, since the fitted side is always set to its
                    // bound.
                    if (sourceRatio > targetRatio) {
                        desiredWidth = bounds.maxWidth;
                        desiredHeight = (int) ((double) bounds.maxWidth * sourceHeight / sourceWidth);
                    }
                    else {
                        desiredWidth = (int) ((double) bounds.maxHeight * sourceWidth / sourceHeight);
                        desiredHeight = bounds.maxHeight;
                    }
                    // Filtering is off, so the resize samples pixels without bilinear smoothing.
                    photoBitmap = Bitmap.createScaledBitmap(photoBitmap, desiredWidth, desiredHeight, false);
                }
            }
            else {
                photoBitmap = null;
            }
            if (photoBitmap == null) {
                // nothing readable to rewrite: the captured file stays as it is
                return;
            }
            //save photo
            ByteArrayOutputStream binaryBitmap = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The PNG bytes replace the
            // capture file's contents while its .jpg name stays the same.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, binaryBitmap);
            byte[] binaryData = binaryBitmap.toByteArray();
            try {
                File sdCard = null;
                // The temp folder is written only when external storage is mounted. If it is not
                // mounted, or any exception occurs while writing, sdCard stays null and the bytes
                // go to the private app file below.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        AppPaths.createDirs(AppPaths.getPath("MITAVIK/BCR/Photos/Temp/"));
                        String dir = AppPaths.getPath("MITAVIK/BCR/Photos/Temp/");
                        File photoFile = new File(dir, fileName);
                        FileOutputStream outputStream = new FileOutputStream(photoFile);
                        writeBytes(outputStream, binaryData);
                        sdCard = photoFile;
                    }
                    catch (Exception e) {
                        Logger.error(LOG_TAG, "Failed to save file to SD card", e);
                    }
                }
                if (sdCard == null) {
                    // Mode 0 is MODE_PRIVATE. This fallback always uses the name capture.jpg, even
                    // for a back-side photo.
                    FileOutputStream outputStream = openFileOutput("capture.jpg", 0);
                    writeBytes(outputStream, binaryData);
                }
            }
            catch (IOException e) {
                Logger.error(LOG_TAG, "Failed to save captured photo", e);
            }
        }

        /**
         * Reads the whole capture file into memory. On IOException it logs and returns null, which
         * makes the constructor skip the rewrite.
         */
        private byte[] loadPhoto() {
            byte[] result;
            try {
                String dir = AppPaths.getPath("MITAVIK/BCR/Photos/Temp/");
                File photoFile = new File(dir, fileName);
                result = StorageChecker.readFile(photoFile);
            } catch (IOException e) {
                Logger.error(LOG_TAG, "Failed to load photo", e);
                result = null;
            }
            return result;
        }

        /**
         * The stream is closed in finally even when write or flush fails, and the IOException
         * still reaches the caller.
         */
        private void writeBytes(OutputStream os, byte[] bytes) throws IOException {
            try {
                os.write(bytes);
                os.flush();
            }
            finally {
                IoUtils.closeQuietly(os);
            }
        }
    }
}
