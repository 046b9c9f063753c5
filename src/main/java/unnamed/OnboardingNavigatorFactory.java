/*
 * Each invoke builds a fresh AppNavigator around the given activity. Its createIntent picks the
 * intent for each key, and its navigateTo is overridden so that a "CONTACTS" command also finishes
 * the activity once the usual navigation has run.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mitavik.mobile.bcr.ui.activity.LanguageOptionsActivity;

import kotlin.jvm.functions.Function0;

/**
 * The onboarding screen's navigator: "LANGUAGES" opens the recognition language screen (the user
 * comes back to the onboarding); "CONTACTS" opens the card list in its place.
 */
public final class OnboardingNavigatorFactory implements Function0<AppNavigator> {
    private final Activity activity;

    public OnboardingNavigatorFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AppNavigator invoke() {
        return new AppNavigator(activity) {
            @Override
            public void navigateTo(String key, Object data) {
                // The base navigation starts the next screen first. Only then is the onboarding
                // finished for "CONTACTS", so Back from the card list does not return to it.
                super.navigateTo(key, data);
                if ("CONTACTS".equals(key)) {
                    activity.finish();
                }
            }

            @Override
            protected Intent createIntent(Activity activity, String key, Object data) {
                if ("LANGUAGES".equals(key)) {
                    return new Intent(activity, LanguageOptionsActivity.class);
                }
                if ("CONTACTS".equals(key)) {
                    return BaseContactsActivity.createCustomContactsIntent(activity);
                }
                // Other keys get no intent.
                return null;
            }
        };
    }
}
