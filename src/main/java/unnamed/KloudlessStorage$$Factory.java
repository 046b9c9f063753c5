/*
 * Toothpick's factory for KloudlessStorage (Toothpick finds it by this name; its
 * annotation processor is not served). The scope (KloudlessScopeModule) gives the context.
 */
package unnamed;

import android.content.Context;

import toothpick.Factory;
import toothpick.Scope;

public final class KloudlessStorage$$Factory implements Factory<KloudlessStorage> {
    @Override
    public KloudlessStorage createInstance(Scope scope) {
        return new KloudlessStorage(scope.getInstance(Context.class));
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
