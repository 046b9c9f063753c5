package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Makes the poor-quality presenter from its scope, which holds the request (ParamsModule) under
 * ROOT_SCOPE, and the application's preferences (Toothpick finds this class by its name).
 */
public final class PoorQualityPresenter$$Factory implements Factory<PoorQualityPresenter> {
    @Override
    public PoorQualityPresenter createInstance(Scope scope) {
        return new PoorQualityPresenter(BCRApplication.app(), scope.getInstance(PoorQualityRequest.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override
    public boolean hasScopeAnnotation() {
        return false;
    }

    @Override
    public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }
}
