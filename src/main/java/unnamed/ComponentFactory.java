/*
 * Builds a ScanComponent on demand from a ServiceLocator, pulling the scan handler manager, card
 * storage, analytics tracker and crash exception handler from it. It reports itself as neither
 * eager nor scoped, and its prepare step hands back the locator unchanged.
 */
package unnamed;

public final class ComponentFactory implements Converter<ScanComponent> {
    @Override
    public ScanComponent create(ServiceLocator serviceLocator) {
        // The value prepare returns is unused; every service below is looked up from the locator
        // passed in.
        prepare(serviceLocator);
        ScanHandlerManager scanHandlerManager = serviceLocator.getService(ScanHandlerManager.class);
        CardStorage cardStorage = serviceLocator.getService(CardStorage.class);
        AnalyticsTracker tracker = serviceLocator.getService(AnalyticsTracker.class);
        CrashlyticsExceptionHandler crashlyticsExceptionHandler = serviceLocator.getService(CrashlyticsExceptionHandler.class);
        return new ScanComponent(
            scanHandlerManager,
            cardStorage,
            tracker,
            crashlyticsExceptionHandler
        );
    }

    @Override
    public boolean isEager() {
        return false;
    }

    @Override
    public ServiceLocator prepare(ServiceLocator serviceLocator) {
        return serviceLocator;
    }

    @Override
    public boolean isScoped() {
        return false;
    }
}
