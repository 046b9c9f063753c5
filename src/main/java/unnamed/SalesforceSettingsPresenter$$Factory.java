/*
 * Toothpick's factory for SalesforceSettingsPresenter (Toothpick finds it by this name; its
 * annotation processor is not served). The scope gives the premium state.
 */
package unnamed;

import toothpick.Factory;
import toothpick.Scope;

public final class SalesforceSettingsPresenter$$Factory implements Factory<SalesforceSettingsPresenter> {
    @Override
    public SalesforceSettingsPresenter createInstance(Scope scope) {
        return new SalesforceSettingsPresenter(scope.getInstance(PremiumState.class));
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
