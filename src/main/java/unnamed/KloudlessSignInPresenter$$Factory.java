/*
 * Toothpick's factory for KloudlessSignInPresenter (Toothpick finds it by this name; its
 * annotation processor is not served).
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class KloudlessSignInPresenter$$Factory implements Factory<KloudlessSignInPresenter> {
    @Override
    public KloudlessSignInPresenter createInstance(Scope scope) {
        BCRApplication context = BCRApplication.app();
        return new KloudlessSignInPresenter(context, new KloudlessStorage(context), KloudlessApiFactory.create(context));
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
