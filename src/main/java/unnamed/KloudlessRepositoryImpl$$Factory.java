/*
 * Toothpick's factory for KloudlessRepositoryImpl (Toothpick finds it by this name; its
 * annotation processor is not served). The scope (KloudlessScopeModule) gives the storage and the API client.
 */
package unnamed;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import toothpick.Factory;
import toothpick.Scope;

public final class KloudlessRepositoryImpl$$Factory implements Factory<KloudlessRepositoryImpl> {
    @Override
    public KloudlessRepositoryImpl createInstance(Scope scope) {
        return new KloudlessRepositoryImpl(scope.getInstance(KloudlessStorage.class),
                scope.getInstance(KloudlessApiRepository.class));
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
