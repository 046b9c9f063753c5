package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Marks in the default preferences that the stored data has been migrated to the plan's version.
 */
public class MigrationCompleteInteractor {
    static final String KEY_MIGRATION_COMPLETED = "migration_completed";

    private final Context context;

    public MigrationCompleteInteractor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void markCompleted() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_MIGRATION_COMPLETED, true).apply();
    }
}
