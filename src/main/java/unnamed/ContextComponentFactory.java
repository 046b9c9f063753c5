/*
 * Builds a new ContextComponent around the Context taken from the locator on every call. The
 * factory reports neither a singleton nor a scope annotation.
 */
package unnamed;

import android.content.Context;

public final class ContextComponentFactory implements Converter<ContextComponent> {
    @Override
    public ContextComponent createInstance(ServiceLocator locator) {
        // The returned scope is the locator itself, and its result is discarded here.
        this.getTargetScope(locator);
        final Context context = locator.getService(Context.class);
        return new ContextComponent(context);
    }

    @Override
    public ServiceLocator getTargetScope(ServiceLocator locator) {
        return locator;
    }

    @Override
    public boolean hasSingletonAnnotation() {
        return false;
    }

    @Override
    public boolean hasScopeAnnotation() {
        return false;
    }
}
