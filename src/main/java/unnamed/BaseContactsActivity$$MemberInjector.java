package unnamed;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Fills the card list's parts from its scope when it calls Injector.inject (Toothpick finds this
 * class by its name, for BaseContactsActivity and its subclasses).
 */
public final class BaseContactsActivity$$MemberInjector implements MemberInjector<BaseContactsActivity> {

    @Override
    public void inject(BaseContactsActivity target, Scope scope) {
        target.contactsSettings = scope.getInstance(ContactsSettings.class);
        target.schedulerProvider = scope.getInstance(SchedulerProvider.class);
        target.subscriptionManager = scope.getInstance(SubscriptionManager.class);
        target.refreshPolicy = scope.getInstance(RefreshPolicy.class);
        target.analytics = scope.getInstance(AnalyticsTracker.class);
        target.sendMethodFilter = scope.getInstance(SendMethodFilter.class);
        target.gdprReminder = scope.getInstance(GdprReminder.class);
        target.densityConverter = scope.getInstance(DensityConverter.class);
        target.deepLinkHandler = scope.getInstance(DeepLinkHandler.class);
    }
}
