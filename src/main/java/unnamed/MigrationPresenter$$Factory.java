/*
 * Toothpick's factory for MigrationPresenter (Toothpick finds it by this name; its annotation
 * processor is not served). The strategy comes from MIGRATION_SCOPE (MigrationStrategyPresenter
 * binds the start intent's), the schedulers from ROOT_SCOPE; the plan is made here.
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class MigrationPresenter$$Factory implements Factory<MigrationPresenter> {
    @Override
    public MigrationPresenter createInstance(Scope scope) {
        BCRApplication app = BCRApplication.app();
        RescanEmptyFieldsMigration rescanEmptyFieldsMigration = new RescanEmptyFieldsMigration(app);
        MigrationPlan plan = new MigrationPlan(new NewCameraMigration(app), new Android10SupportMigration(),
                rescanEmptyFieldsMigration,
                new MigrationPlan.MigrationFinishHandler(app, new MigrationCompleteInteractor(app), new OnboardingInteractor(app)));
        return new MigrationPresenter(plan, scope.getInstance(Migration.Strategy.class), rescanEmptyFieldsMigration,
                scope.getInstance(SchedulerProvider.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override
    public boolean hasScopeAnnotation() {
        return false;
    }

    @Override
    public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }
}
