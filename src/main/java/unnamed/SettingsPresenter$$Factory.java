/*
 * Toothpick's factory for SettingsPresenter (Toothpick finds it by this name; its
 * annotation processor is not served). It reads the consents through the application context.
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class SettingsPresenter$$Factory implements Factory<SettingsPresenter> {
    @Override
    public SettingsPresenter createInstance(Scope scope) {
        return new SettingsPresenter(BCRApplication.app());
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
