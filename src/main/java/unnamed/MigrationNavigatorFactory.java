/*
 * Each invoke builds a new AppNavigator around the activity given at construction, and its
 * createIntent maps only the key "SETTINGS", which MigrationPresenter.openSettings sends through
 * NavigationHolder's router.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mitavik.mobile.bcr.ui.view.activity.settings.SettingsActivity;

import kotlin.jvm.functions.Function0;

/**
 * The migration screen's navigator: "SETTINGS" opens the settings (where the rescan is).
 */
public final class MigrationNavigatorFactory implements Function0<AppNavigator> {
    private final Activity activity;

    public MigrationNavigatorFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AppNavigator invoke() {
        return new AppNavigator(activity) {
            @Override
            protected Intent createIntent(Activity activity, String key, Object data) {
                // Any key other than "SETTINGS" gets a null intent.
                return "SETTINGS".equals(key) ? new Intent(activity, SettingsActivity.class) : null;
            }
        };
    }
}
