/*
 * Toothpick's factory for TokenApi (Toothpick finds it by this name; its
 * annotation processor is not served). The scope (KloudlessScopeModule) gives the storage and the API client.
 */
package unnamed;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import toothpick.Factory;
import toothpick.Scope;

public final class TokenApi$$Factory implements Factory<TokenApi> {
    @Override
    public TokenApi createInstance(Scope scope) {
        return new TokenApi(scope.getInstance(KloudlessStorage.class), scope.getInstance(KloudlessApiRepository.class));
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
