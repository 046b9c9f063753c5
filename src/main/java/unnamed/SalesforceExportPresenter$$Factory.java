/*
 * Toothpick's factory for SalesforceExportPresenter (Toothpick finds it by this name; its
 * annotation processor is not served). The scope gives the premium state.
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class SalesforceExportPresenter$$Factory implements Factory<SalesforceExportPresenter> {
    @Override
    public SalesforceExportPresenter createInstance(Scope scope) {
        BCRApplication context = BCRApplication.app();
        return new SalesforceExportPresenter(context, scope.getInstance(PremiumState.class),
                new KloudlessStorage(context), KloudlessApiFactory.create(context));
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
