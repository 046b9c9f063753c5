package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The card list's settings.
 */
public class ContactsSettings {

    private static final String KEY_DUPLICATE_NAMES_ALLOWED = "duplicate_names_allowed";
    private static final String KEY_SALESFORCE_ENABLED = "salesforce_enabled";

    private final SharedPreferences preferences;

    public ContactsSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDuplicateNamesAllowed() {
        return preferences.getBoolean(KEY_DUPLICATE_NAMES_ALLOWED, false);
    }

    /**
     * Whether the Salesforce features (the save modes that also send the card to Salesforce) are
     * part of the app; on unless switched off.
     */
    public boolean isEnabled() {
        return preferences.getBoolean(KEY_SALESFORCE_ENABLED, true);
    }
}
