/*
 * Toothpick's factory for KloudlessSignInPresenter (Toothpick finds it by this name; its
 * annotation processor is not served). The scope (KloudlessScopeModule) gives its parts.
 */
package unnamed;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import toothpick.Factory;
import toothpick.Scope;

public final class KloudlessSignInPresenter$$Factory implements Factory<KloudlessSignInPresenter> {
    @Override
    public KloudlessSignInPresenter createInstance(Scope scope) {
        return new KloudlessSignInPresenter(scope.getInstance(KloudlessSettings.class),
                scope.getInstance(KloudlessStorage.class), scope.getInstance(KloudlessApiRepository.class));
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
