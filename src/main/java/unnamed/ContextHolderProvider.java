/*
 * Builds a new ContextHolder around the Context taken from the service locator on every create
 * call, as a non-singleton, non-lazy provider; requireDependencies returns the locator unchanged.
 */
package unnamed;

import android.content.Context;

public final class ContextHolderProvider implements Converter<ContextHolder> {

	@Override
	public ContextHolder create(ServiceLocator locator) {
		requireDependencies(locator);
		final Context context = locator.getService(Context.class);

		return new ContextHolder(context);
	}

	@Override
	public ServiceLocator requireDependencies(ServiceLocator dependenciesRegistry) {
		return dependenciesRegistry;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Override
	public boolean isLazy() {
		return false;
	}
}
