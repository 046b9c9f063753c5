package unnamed;

import android.content.Context;

import toothpick.config.Module;

/**
 * ROOT_SCOPE's parts, one of each for the whole app; the card list's presenter is made anew for
 * each screen that asks.
 */
public class AppModule extends Module {

    public AppModule(Context context) {
        final Context app = context.getApplicationContext();
        SubscriptionManager subscriptionManager = new SubscriptionManager();
        bind(SubscriptionManager.class).toInstance(subscriptionManager);
        ContactsSettings contactsSettings = new ContactsSettings(app);
        bind(ContactsSettings.class).toInstance(contactsSettings);
        bind(SaveModeFilter.class).toInstance(new SaveModeFilter(contactsSettings));
        bind(SchedulerProvider.class).toInstance(new SchedulerProvider());
        bind(RefreshPolicy.class).toInstance(new RefreshPolicy());
        bind(AnalyticsTracker.class).toInstance(new AnalyticsTracker());
        bind(SendMethodFilter.class).toInstance(new SendMethodFilter(subscriptionManager));
        bind(ContactRepository.class).toInstance(new ContactRepository());
        bind(GdprReminder.class).toInstance(new GdprReminder(app));
        bind(DensityConverter.class).toInstance(new DensityConverter(app));
        bind(DeepLinkHandler.class).toInstance(new DeepLinkHandler());
        bind(MediaScanner.class).toInstance(new MediaScanner(app));
        bind(DeveloperPresenter.class).toProviderInstance(() -> new DeveloperPresenter(app));
        bind(IntroPresenter.class).toProviderInstance(() -> new IntroPresenter(subscriptionManager, NavigationHolder.Companion.getInstance().getRouter()));
        bind(ContactsPresenter.class).toProviderInstance(() -> new ContactsPresenter(app));
    }
}
