/*
 * Toothpick's factory for SalesforceMappingPresenter (Toothpick finds it by this name; its
 * annotation processor is not served). The Kloudless scope (KloudlessScopeModule) gives the
 * context and repositories, its parent ROOT_SCOPE the schedulers and analytics.
 */
package unnamed;

import android.content.Context;

import toothpick.Factory;
import toothpick.Scope;

public final class SalesforceMappingPresenter$$Factory implements Factory<SalesforceMappingPresenter> {
    @Override
    public SalesforceMappingPresenter createInstance(Scope scope) {
        Context context = scope.getInstance(Context.class);
        KloudlessRepository repository = scope.getInstance(KloudlessRepository.class);
        return new SalesforceMappingPresenter(
                new SalesforceSignInInteractor(context, new AuthRepository(repository, scope.getInstance(TokenRepository.class))),
                new SalesforceMappingInteractor(context, repository),
                scope.getInstance(SchedulerProvider.class),
                NavigationHolder.Companion.getInstance().getRouter(),
                scope.getInstance(AnalyticsTracker.class));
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
