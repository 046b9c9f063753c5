package unnamed;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The app's dependency scopes (Toothpick). The application installs its modules in ROOT_SCOPE
 * once, in onCreate; screens take their parts from there.
 */
public final class Injector {

    public static final String ROOT_SCOPE = "ROOT_SCOPE";
    public static final String PREMIUM_SCOPE = "PREMIUM_SCOPE";

    private Injector() {
    }

    public static void init(Module... modules) {
        // A scope keeps the first binding of a type, so a new Application (a new test run in the
        // same JVM) starts from a fresh ROOT_SCOPE rather than the bindings of the one before.
        Toothpick.closeScope(ROOT_SCOPE);
        Toothpick.openScope(ROOT_SCOPE).installModules(modules);
        // The premium parts are looked up in PREMIUM_SCOPE, which lives under ROOT_SCOPE.
        Toothpick.openScopes(ROOT_SCOPE, PREMIUM_SCOPE);
    }

    public static Scope openScope(String name) {
        return Toothpick.openScope(name);
    }

    public static void inject(Object target, Scope scope) {
        Toothpick.inject(target, scope);
    }
}
