package unnamed;

import toothpick.config.Module;

/**
 * Binds the poor-quality screen's start request in its scope.
 */
public final class ParamsModule extends Module {
    public ParamsModule(PoorQualityRequest params) {
        bind(PoorQualityRequest.class).toInstance(params);
    }
}
