/*
 * Creates a SingleEntryPoint from the Context held in a ServiceLocator. As ComponentFactory does,
 * it reports neither eager nor scoped and prepares by returning the locator unchanged.
 */
package unnamed;

import android.content.Context;

public final class SingleEntryPointFactory implements Converter<SingleEntryPoint> {
    @Override
    public SingleEntryPoint create(ServiceLocator serviceLocator) {
        prepare(serviceLocator);
        Context context = serviceLocator.getService(Context.class);
        return new SingleEntryPoint(context);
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
