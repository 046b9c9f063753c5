package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

/**
 * The card list's settings.
 */
public class ContactsSettings {

    private static final String KEY_DUPLICATE_NAMES_ALLOWED = "duplicate_names_allowed";
    private static final String KEY_ALL_SAVE_MODES_ALLOWED = "all_save_modes_allowed";

    private final SharedPreferences preferences;

    public ContactsSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDuplicateNamesAllowed() {
        return preferences.getBoolean(KEY_DUPLICATE_NAMES_ALLOWED, false);
    }

    /**
     * Whether the Salesforce save modes are offered besides the card holder and phone ones; off
     * until set.
     */
    public boolean isAllSaveModesAllowed() {
        return preferences.getBoolean(KEY_ALL_SAVE_MODES_ALLOWED, false);
    }

    /**
     * A tablet of seven inches or more (smallest width 600dp).
     */
    public boolean isSevenInchDevice() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
