/*
 * Fills an EngineHolder's engine field with the Engine fetched from the service locator.
 */
package unnamed;

import com.mitavik.mobile.rtr.Engine;

public final class EngineMembersInjector implements Populator<EngineHolder> {

	@Override
	public void populate(EngineHolder value, ServiceLocator dependencies) {
		value.engine = dependencies.getService(Engine.class);
	}
}
