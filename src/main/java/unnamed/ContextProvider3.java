/*
 * Factory that wraps the Context obtained from the service locator in a new ContextDependency on
 * every call, because it reports being neither scoped nor singleton.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider3 implements Converter<ContextDependency> {
    @Override
    public ContextDependency create(ServiceLocator serviceLocator) {
        // configure returns the locator unchanged, so this call does nothing here.
        configure(serviceLocator);
        Context context = serviceLocator.getService(Context.class);
        return new ContextDependency(context);
    }

    @Override
    public boolean isScoped() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public ServiceLocator configure(ServiceLocator serviceLocator) {
        return serviceLocator;
    }
}
