package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;

/**
 * The developer settings' GDPR reminder: when enabled, the card list shows the chosen consent
 * dialog on start (or crashes on purpose, to test crash reports).
 */
public class GdprReminder {

    private static final String KEY_ENABLED = "developer_gdpr_reminder_enabled";
    private static final String KEY_OPTION = "developer_gdpr_reminder_option";
    private static final String KEY_TEST_CRASH = "developer_force_crash";

    private final SharedPreferences preferences;

    public GdprReminder(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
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
