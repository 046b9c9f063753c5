/*
 * Keeps developer switches in the default shared preferences. onFirstViewAttach copies each stored
 * value to the view, falling back to defaults when a key is unset. Each handler writes one value
 * back with apply. The sync server choice and the custom sync URL together decide
 * KEY_SYNC_SERVER_URL, and applySyncServer recomputes it after either one changes, so the order in
 * which the user edits them does not matter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.mitavik.mobile.bcr.R;

/**
 * Keeps the developer settings in the default preferences. The app reads: the GDPR reminder, the
 * forced crash and the recognition-quality dialog (GdprReminder), and the sync server
 * ("key_sync_server_url", read by HttpEngine: set to the custom URL while the custom server is
 * chosen, removed for the default).
 */
@InjectViewState
public class DeveloperPresenter extends MvpPresenter<DeveloperView> {
    /**
     * Radio choices are stored as the id of the checked button, and the stored id is compared with
     * the button ids when it is read back.
     */
    static final String KEY_REMINDER_ENABLED = "developer_gdpr_reminder_enabled";
    static final String KEY_REMINDER_OPTION = "developer_gdpr_reminder_option";
    static final String KEY_FORCE_CRASH = "developer_force_crash";
    static final String KEY_SHOW_WHATS_NEW = "developer_show_whats_new";
    static final String KEY_FREEZE_TIME = "developer_freeze_time";
    static final String KEY_RECOGNITION_QUALITY = "developer_recognition_quality_dialog";
    static final String KEY_SYNC_SERVER = "developer_sync_server";
    static final String KEY_OCR_SERVER = "developer_ocr_server";
    static final String KEY_CUSTOM_SYNC_URL = "developer_custom_sync_url";
    static final String KEY_CUSTOM_OCR_PROMO_URL = "developer_custom_ocr_promo_url";
    static final String KEY_CUSTOM_OLD_LOGIN = "developer_custom_old_login";
    static final String KEY_SYNC_SERVER_URL = "key_sync_server_url";

    private final SharedPreferences preferences;

    public DeveloperPresenter(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onFirstViewAttach() {
        DeveloperView view = getViewState();
        // Unset keys fall back to the standard reminder, the default servers, every switch off and
        // empty text fields.
        view.setReminderSelection(preferences.getInt(KEY_REMINDER_OPTION, R.id.standartReminderRB));
        view.setSyncServerSelection(preferences.getInt(KEY_SYNC_SERVER, R.id.defaultSyncServerRB));
        view.setOcrServerSelection(preferences.getInt(KEY_OCR_SERVER, R.id.defaultOcrServerRB));
        view.setDebugShowWhatsNewChecked(preferences.getBoolean(KEY_SHOW_WHATS_NEW, false));
        view.setDebugFreezeTimeChecked(preferences.getBoolean(KEY_FREEZE_TIME, false));
        view.setRecognitionQualityChecked(preferences.getBoolean(KEY_RECOGNITION_QUALITY, false));
        view.setForceCrashChecked(preferences.getBoolean(KEY_FORCE_CRASH, false));
        view.setCustomOldLogin(preferences.getString(KEY_CUSTOM_OLD_LOGIN, ""));
        view.setCustomOcrPromoUrl(preferences.getString(KEY_CUSTOM_OCR_PROMO_URL, ""));
        view.setCustomSyncUrl(preferences.getString(KEY_CUSTOM_SYNC_URL, ""));
    }

    /** The GDPR reminder: the standard one shows no dialog. */
    public void onModeChecked(int id) {
        // Both keys go in one edit, so the enabled flag is never out of step with the option: it
        // is true for every option except the standard button.
        preferences.edit()
                .putInt(KEY_REMINDER_OPTION, id)
                .putBoolean(KEY_REMINDER_ENABLED, id != R.id.standartReminderRB)
                .apply();
    }

    public void onSyncServerChecked(int id) {
        // The choice is written first because applySyncServer reads it back from the preferences;
        // apply updates the in-memory values at once, so that read already sees it.
        preferences.edit().putInt(KEY_SYNC_SERVER, id).apply();
        applySyncServer();
    }

    /**
     * Only the choice is stored; nothing here derives a URL from it.
     */
    public void onOcrServerChecked(int id) {
        preferences.edit().putInt(KEY_OCR_SERVER, id).apply();
    }

    public void onShowWhatsNewChanged(boolean checked) {
        preferences.edit().putBoolean(KEY_SHOW_WHATS_NEW, checked).apply();
    }

    public void onFreezeTimeChanged(boolean checked) {
        preferences.edit().putBoolean(KEY_FREEZE_TIME, checked).apply();
    }

    public void onRecognitionQualityChanged(boolean checked) {
        preferences.edit().putBoolean(KEY_RECOGNITION_QUALITY, checked).apply();
    }

    public void onForceCrashChanged(boolean checked) {
        preferences.edit().putBoolean(KEY_FORCE_CRASH, checked).apply();
    }

    public void saveCustomSyncUrl(String url) {
        // Stored first so that applySyncServer reads the new URL.
        preferences.edit().putString(KEY_CUSTOM_SYNC_URL, url).apply();
        applySyncServer();
    }

    public void saveCustomOcrPromoUrl(String url) {
        preferences.edit().putString(KEY_CUSTOM_OCR_PROMO_URL, url).apply();
    }

    public void saveCustomOldLogin(String login) {
        preferences.edit().putString(KEY_CUSTOM_OLD_LOGIN, login).apply();
    }

    /**
     * The URL key is written only when the custom button is chosen and its URL is not empty.
     * Choosing custom with an empty URL removes the key, the same as choosing the default server.
     */
    private void applySyncServer() {
        String customUrl = preferences.getString(KEY_CUSTOM_SYNC_URL, "");
        if (preferences.getInt(KEY_SYNC_SERVER, R.id.defaultSyncServerRB) == R.id.customSyncServerRB
                && !customUrl.isEmpty()) {
            preferences.edit().putString(KEY_SYNC_SERVER_URL, customUrl).apply();
        } else {
            preferences.edit().remove(KEY_SYNC_SERVER_URL).apply();
        }
    }
}
