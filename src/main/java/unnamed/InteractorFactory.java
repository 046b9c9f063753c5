/*
 * Each invoke supplies a new AppNavigator for the given activity whose only route is the key
 * "LANGUAGES", mapped to an Intent for LanguageOptionsActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mitavik.mobile.bcr.ui.activity.LanguageOptionsActivity;

import kotlin.jvm.functions.Function0;

/**
 * The poor-quality screen's navigator: "LANGUAGES" opens the recognition language screen.
 */
public final class InteractorFactory implements Function0<AppNavigator> {
    private final Activity activity;

    public InteractorFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AppNavigator invoke() {
        return new AppNavigator(activity) {
            @Override
            protected Intent createIntent(Activity activity, String key, Object data) {
                if ("LANGUAGES".equals(key)) {
                    return new Intent(activity, LanguageOptionsActivity.class);
                }
                // Any other key gives no Intent; calling equals on the literal keeps a null key
                // from throwing.
                return null;
            }
        };
    }
}
