/*
 * Toothpick's factory for the PremiumState stand-in (Toothpick finds it by this name), so that any
 * scope, PREMIUM_SCOPE included, can give one.
 */
package unnamed;

import toothpick.Factory;
import toothpick.Scope;

public final class PremiumState$$Factory implements Factory<PremiumState> {
    @Override
    public PremiumState createInstance(Scope scope) {
        return new PremiumState();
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
