/*
 * Short-lived screen that opens the system image picker and acts on the chosen image. A normal
 * launch copies the image to local storage and starts RecognitionActivity with it. A launch
 * through launchForPhotoOnly copies the image and returns its Uri to the caller under
 * photo_file_name. In both cases the activity finishes as soon as the picker returns. The
 * photo-only flag is saved with the state, because the intent is read only on a fresh creation.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import unnamed.Analytics;

import unnamed.ImageLoader;
import com.mitavik.mobile.bcr.log.Logger;

public class OpenGalleryActivity extends BCRCheckInitializedActivity {
    private static final String TAG = "OpenGalleryActivity";
    private static final String KEY_NEED_PHOTO_ONLY = "NEED_PHOTO_ONLY";

    private boolean needPhotoOnly;
    /**
     * Guards against handling a picker result more than once.
     */
    private boolean resultDelivered = false;
    private boolean showHintOnStart = true;

    public static void launch(Context context) {
        Intent intent = new Intent(context, OpenGalleryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Logger.v(TAG, "onCreate()");
        super.onCreate(bundle);
        if (isInitialized()) {
            // The picker is started only on a fresh creation. After recreation its pending result
            // still arrives here, and starting it again would open a second picker.
            if (bundle == null) {
                Intent intent = getIntent();
                if (intent != null) {
                    this.needPhotoOnly = intent.getBooleanExtra(KEY_NEED_PHOTO_ONLY, false);
                }
                startActivityForResult(
                        new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        1);
            }
            // Skips screen tracking on the first onStart after recreation, as
            // LanguageOptionsActivity does.
            this.showHintOnStart = bundle == null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.showHintOnStart) {
            Analytics.trackScreen(R.string.gat_sc_photos);
        } else {
            this.showHintOnStart = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG, "onActivityResult()");
        switch (requestCode) {
            case 1:
                // A pick with any other result code, or a repeat after the first delivery, goes
                // straight to finish.
                if (resultCode == -1 && !resultDelivered) {
                    resultDelivered = true;
                    Uri uri = data.getData();
                    if (needPhotoOnly) {
                        // The second argument is true on this path and false on the recognition
                        // path.
                        Uri copyImageToLocalStorage = ImageLoader.copyToLocalStorage(uri, true);
                        Intent intent = new Intent();
                        intent.putExtra("photo_file_name", copyImageToLocalStorage);
                        setResult(-1, intent);
                    } else {
                        uri = ImageLoader.copyToLocalStorage(uri, false);
                        RecognitionActivity.start(this, uri, true);
                    }
                }
                // The activity finishes whether or not an image was picked.
                finish();
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_NEED_PHOTO_ONLY, this.needPhotoOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.needPhotoOnly = savedInstanceState.getBoolean(KEY_NEED_PHOTO_ONLY);
    }

    public static void launchForPhotoOnly(Activity activity) {
        // Request code 4 lets the caller's onActivityResult recognise the returned photo.
        Intent intent = new Intent(activity, OpenGalleryActivity.class).setFlags(4194304);
        intent.putExtra(KEY_NEED_PHOTO_ONLY, true);
        activity.startActivityForResult(intent, 4);
    }
}
