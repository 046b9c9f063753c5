/*
 * Toothpick's factory for RescanEmptyFieldsMigration (Toothpick finds it by this name; its
 * annotation processor is not served). It reads the rescan mark through the application context.
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class RescanEmptyFieldsMigration$$Factory implements Factory<RescanEmptyFieldsMigration> {
    @Override
    public RescanEmptyFieldsMigration createInstance(Scope scope) {
        return new RescanEmptyFieldsMigration(BCRApplication.app());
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
