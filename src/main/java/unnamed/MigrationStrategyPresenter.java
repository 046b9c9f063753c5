/*
 * Toothpick module that binds Migration.Strategy to the parcelable stored under
 * EXTRA_MIGRATION_STRATEGY in the activity's launching intent.
 */
package unnamed;

import com.mitavik.mobile.bcr.ui.view.activity.migration.MigrationActivity;

import toothpick.config.Module;

public final class MigrationStrategyPresenter extends Module {

    public final MigrationActivity migrationActivity;

    public MigrationStrategyPresenter(MigrationActivity migrationActivity) {
        this.migrationActivity = migrationActivity;
        // The extra is read in the constructor, so the intent must carry it before the module is
        // built.
        final Migration.Strategy strategy = migrationActivity.getIntent().getParcelableExtra("EXTRA_MIGRATION_STRATEGY");
        bind(Migration.Strategy.class).toInstance(strategy);
    }
}
