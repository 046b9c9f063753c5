/*
 * Builds, on each invoke, a navigator for the gallery screen bound to the held activity. The only
 * key it turns into an intent is RECOGNITION, whose data must be a RecognitionRequest.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;

import kotlin.jvm.functions.Function0;

/**
 * The gallery screen's navigator: a picked card image goes on to recognition ("RECOGNITION", with
 * its RecognitionRequest).
 */
public final class GalleryNavigatorFactory implements Function0<AppNavigator> {
    private final Activity activity;

    public GalleryNavigatorFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AppNavigator invoke() {
        return new AppNavigator(activity) {
            @Override
            protected Intent createIntent(Activity activity, String key, Object data) {
                if ("RECOGNITION".equals(key)) {
                    // The cast throws ClassCastException if the data is anything other than a
                    // RecognitionRequest.
                    return RecognitionActivity.createIntent(activity, (RecognitionRequest) data);
                }
                // Any other key yields a null intent.
                return null;
            }
        };
    }
}
