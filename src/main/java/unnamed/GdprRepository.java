package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Where the user's GDPR choices are kept: the default preferences, under the keys the settings
 * screen shows them with ("gdpr_analytics_enabled", "gdpr_ads_enabled").
 */
public final class GdprRepository {
    public static final Companion Companion = new Companion();

    /** Dialog type 1 asks about analytics. */
    public static final int TYPE_ANALYTICS = 1;
    /** Dialog type 2 asks about ads. */
    public static final int TYPE_ADS = 2;

    private static final String KEY_ANALYTICS = "gdpr_analytics_enabled";
    private static final String KEY_ADS = "gdpr_ads_enabled";

    private static GdprRepository instance;

    public final Context context;
    private final SharedPreferences preferences;

    private GdprRepository(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isAnalyticsEnabled() {
        return preferences.getBoolean(KEY_ANALYTICS, false);
    }

    public boolean isAdsEnabled() {
        return preferences.getBoolean(KEY_ADS, false);
    }

    /**
     * Stores the answer to the dialog of the given type; other types store nothing.
     */
    public void setConsent(int type, boolean enabled) {
        if (type == TYPE_ANALYTICS) {
            preferences.edit().putBoolean(KEY_ANALYTICS, enabled).apply();
        } else if (type == TYPE_ADS) {
            preferences.edit().putBoolean(KEY_ADS, enabled).apply();
        }
    }

    public static final class Companion {
        public GdprRepository getInstance(Context context) {
            // A new application (a new process, or a new test run) gets a repository of its own.
            if (instance == null || instance.context != context.getApplicationContext()) {
                instance = new GdprRepository(context.getApplicationContext());
            }
            return instance;
        }

        /** The repository made by the first getInstance(Context), or null before it. */
        GdprRepository peekInstance() {
            return instance;
        }
    }
}
