package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;

/**
 * The 3-to-4 migration's rescan of the card fields it left empty. The migration marks in the
 * default preferences that cards wait for the rescan; the settings screen asks here before
 * offering it.
 */
public class RescanEmptyFieldsMigration implements Migration {
    static final String KEY_RESCAN_PENDING = "migration_rescan_empty_fields_pending";

    private final Context context;

    public RescanEmptyFieldsMigration(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Version 3 to 4: cards recognised before it may have fields left empty, so when the card
     * holder has cards they wait for the rescan.
     */
    @Override
    public void migrate() throws Exception {
        if (DatabaseManager.getInstance().getVisibleContactsCount() > 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_RESCAN_PENDING, true).commit();
        }
    }

    public boolean migrationRescanExists() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RESCAN_PENDING, false);
    }
}
