package unnamed;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Fills the card editor's parts from its scope when it calls Injector.inject (Toothpick finds this
 * class by its name).
 */
public final class EditContactActivity$$MemberInjector implements MemberInjector<EditContactActivity> {
    @Override
    public void inject(EditContactActivity target, Scope scope) {
        target.mAnalytics = scope.getInstance(AnalyticsTracker.class);
        target.mSchedulerProvider = scope.getInstance(SchedulerProvider.class);
        target.saveModeFilter = scope.getInstance(SaveModeFilter.class);
        target.resultNotifier = scope.getInstance(SubscriptionManager.class);
    }
}
