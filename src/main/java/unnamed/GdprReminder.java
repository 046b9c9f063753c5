package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;

/**
 * The developer settings' GDPR reminder: when enabled, the card list shows the chosen consent
 * dialog on start (or crashes on purpose, to test crash reports). The recognition-quality box
 * makes recognition show its quality figures before the card opens.
 */
public class GdprReminder {

    private static final String KEY_ENABLED = "developer_gdpr_reminder_enabled";
    private static final String KEY_OPTION = "developer_gdpr_reminder_option";
    private static final String KEY_TEST_CRASH = "developer_force_crash";
    private static final String KEY_RECOGNITION_QUALITY = "developer_recognition_quality_dialog";

    private final Context context;
    private final SharedPreferences preferences;

    public GdprReminder(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    /**
     * The recognition-quality box of the developer screen is ticked.
     */
    public boolean isReminderDue() {
        return preferences.getBoolean(KEY_RECOGNITION_QUALITY, false);
    }

    /**
     * The GDPR consent applies to this user (GdprHelper: to every user).
     */
    public boolean isConsentRequired() {
        return GdprHelper.isApplicable(context);
    }

    public boolean isTestCrashEnabled() {
        return preferences.getBoolean(KEY_TEST_CRASH, false);
    }

    /**
     * The id of the chosen reminder's radio button; the standard reminder shows no dialog.
     */
    public int getReminderOption() {
        return preferences.getInt(KEY_OPTION, R.id.standartReminderRB);
    }
}
