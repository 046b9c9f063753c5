package com.mitavik.mobile.bcr.ui.view.activity.settings;

import toothpick.MemberInjector;
import toothpick.Scope;
import unnamed.RescanEmptyFieldsMigration;
import unnamed.SchedulerProvider;

/**
 * Fills the settings screen's rescan migration and schedulers when it calls Toothpick.inject
 * (Toothpick finds this class by its name).
 */
public final class SettingsActivity$$MemberInjector implements MemberInjector<SettingsActivity> {
    @Override
    public void inject(SettingsActivity target, Scope scope) {
        target.from3To4MigrationRescanEmptyFields = scope.getInstance(RescanEmptyFieldsMigration.class);
        target.schedulerProvider = scope.getInstance(SchedulerProvider.class);
    }
}
