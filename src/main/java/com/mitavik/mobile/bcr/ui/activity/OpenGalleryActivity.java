/*
 * Opens the system image picker and passes the chosen picture on. The picture is saved through
 * SessionHelper.saveImage. In photo-only mode the saved Uri goes back to the caller as the result;
 * otherwise the saved image is opened in RecognitionActivity. Either way the screen finishes after
 * the picker returns. Photo-only mode comes from an intent extra and is kept in the saved instance
 * state across recreation.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.AnalyticsTracker;
import unnamed.Injector;
import unnamed.SessionHelper;

public class OpenGalleryActivity extends BCRCheckInitializedActivity {
    private static final int REQUEST_CODE = 1;
    private static final String NEED_PHOTO_ONLY = "NEED_PHOTO_ONLY";
    private static final String TAG = "OpenGalleryActivity";
    /**
     * This guard ensures that a picked image is handled at most once per instance.
     */
    private boolean resultDelivered = false;
    private boolean photoOnly;
    private boolean firstStart = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, OpenGalleryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.verbose(TAG, "onCreate()");
        super.onCreate(bundle);
        if (!isInitialized()) {
            return;
        }
        // Only a fresh launch opens the picker. After recreation the picker is already showing,
        // and photoOnly comes back through onRestoreInstanceState.
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                photoOnly = intent.getBooleanExtra(NEED_PHOTO_ONLY, false);
            }
            openGallery();
        }
        firstStart = bundle == null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The open is tracked on every start except the first start after a recreation. onCreate
        // clears firstStart in that case, and the else branch sets it again for later starts.
        if (firstStart)
            Injector.openScope("ROOT_SCOPE").getInstance(AnalyticsTracker.class).trackOpen();
        else firstStart = true;
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, "onActivityResult()");
        switch (requestCode) {
            case REQUEST_CODE:
                // A cancelled pick or a repeated result skips the handling but still reaches
                // finish below.
                if (resultCode ==  RESULT_OK && !resultDelivered) {
                    resultDelivered = true;
                    Uri uri = data.getData();
                    if (photoOnly) {
                        Uri imageUri = SessionHelper.saveImage(this, uri, true);
                        Intent intent = new Intent();
                        // The caller reads the saved image's Uri under the "photo_file_name" key.
                        intent.putExtra("photo_file_name", imageUri);
                        setResult(RESULT_OK, intent);
                    } else {
                        uri = SessionHelper.saveImage(this, uri, false);
                        RecognitionActivity.start(this, uri, true);
                    }
                }
                // The activity closes after any picker result, including cancellation.
                finish();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean(NEED_PHOTO_ONLY, photoOnly);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        photoOnly = bundle.getBoolean(NEED_PHOTO_ONLY);
    }

    /**
     * This is the photo-only entry point. start() leaves the extra unset, so it defaults to false
     * and leads to recognition.
     */
    public static void startPhotoPickerForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, OpenGalleryActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(NEED_PHOTO_ONLY, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
