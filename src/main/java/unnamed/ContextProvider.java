/*
 * Builds a ContextBoundService from the Context and SettingsStore found in the service locator,
 * creating a new instance on every get call.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements Converter<ContextBoundService> {
    @Override
    public ContextBoundService get(ServiceLocator locator) {
        // configure returns the locator unchanged, so this call has no effect on the lookups
        // below.
        this.configure(locator);
        Context context = locator.getService(Context.class);
        SettingsStore settingsStore = locator.getService(SettingsStore.class);
        return new ContextBoundService(context, settingsStore);
    }

    @Override
    public boolean isEagerlyLoaded() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public ServiceLocator configure(ServiceLocator locator) {
        return locator;
    }
}
