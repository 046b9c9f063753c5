/*
 * Stores the signed-in account's id, name and token under three keys of the default shared
 * preferences and reads them back, giving null when a key is absent. Signed in means both the id
 * and the token are present.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the signed-in Kloudless account and its bearer token in the default preferences.
 */
public final class KloudlessStorage {
    static final String KEY_ACCOUNT_ID = "kloudless_account_id";
    static final String KEY_ACCOUNT_NAME = "kloudless_account_name";
    static final String KEY_TOKEN = "kloudless_token";

    private final SharedPreferences preferences;

    public KloudlessStorage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isSignedIn() {
        return getAccountId() != null && getToken() != null;
    }

    public String getAccountId() {
        return preferences.getString(KEY_ACCOUNT_ID, null);
    }

    public String getAccountName() {
        return preferences.getString(KEY_ACCOUNT_NAME, null);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    /** The Authorization value of the API calls. */
    public String getAuthorization() {
        // With no token stored the value is the text "Bearer null"; isSignedIn tells whether a
        // real token is there.
        return "Bearer " + getToken();
    }

    public void save(KloudlessAccount account, String token) {
        // apply writes all three keys in one edit, asynchronously to disk, while reads in this
        // process see the new values at once.
        preferences.edit()
                .putString(KEY_ACCOUNT_ID, account.id)
                .putString(KEY_ACCOUNT_NAME, account.account)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    public void clear() {
        preferences.edit().remove(KEY_ACCOUNT_ID).remove(KEY_ACCOUNT_NAME).remove(KEY_TOKEN).apply();
    }
}
