package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the user has been through the onboarding (its Done button marks it in the default
 * preferences); the migration's finish handler asks before it opens the next screen.
 */
public class OnboardingInteractor {
    static final String KEY_ONBOARDING_COMPLETED = "onboarding_completed";

    private final Context context;

    public OnboardingInteractor(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isOnboardingNeeded() {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ONBOARDING_COMPLETED, false);
    }

    public void setOnboardingCompleted() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_ONBOARDING_COMPLETED, true).apply();
    }
}
