package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The 3-to-4 migration's rescan of the card fields it left empty. The migration marks in the
 * default preferences that cards wait for the rescan; the settings screen asks here before
 * offering it.
 */
public class RescanEmptyFieldsMigration {
    static final String KEY_RESCAN_PENDING = "migration_rescan_empty_fields_pending";

    private final Context context;

    public RescanEmptyFieldsMigration(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean migrationRescanExists() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RESCAN_PENDING, false);
    }
}
