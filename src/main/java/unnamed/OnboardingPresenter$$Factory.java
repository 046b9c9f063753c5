/*
 * Toothpick's factory for OnboardingPresenter (Toothpick finds it by this name; its annotation
 * processor is not served). A new presenter for each onboarding screen.
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class OnboardingPresenter$$Factory implements Factory<OnboardingPresenter> {
    @Override
    public OnboardingPresenter createInstance(Scope scope) {
        BCRApplication app = BCRApplication.app();
        return new OnboardingPresenter(app, new OnboardingInteractor(app), GdprRepository.Companion.getInstance(app));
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
