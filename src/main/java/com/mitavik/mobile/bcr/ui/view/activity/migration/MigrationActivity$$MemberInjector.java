package com.mitavik.mobile.bcr.ui.view.activity.migration;

import toothpick.MemberInjector;
import toothpick.Scope;
import unnamed.DevicePropertiesInteractor;

/**
 * Fills the migration screen's device properties from ROOT_SCOPE when it calls Toothpick.inject
 * (Toothpick finds this class by its name).
 */
public final class MigrationActivity$$MemberInjector implements MemberInjector<MigrationActivity> {
    @Override
    public void inject(MigrationActivity target, Scope scope) {
        target.devicePropertiesInteractor = scope.getInstance(DevicePropertiesInteractor.class);
    }
}
