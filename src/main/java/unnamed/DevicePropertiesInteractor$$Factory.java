/*
 * Toothpick's factory for DevicePropertiesInteractor (Toothpick finds it by this name; its annotation processor is
 * not served). It asks through the application context.
 */
package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;

import toothpick.Factory;
import toothpick.Scope;

public final class DevicePropertiesInteractor$$Factory implements Factory<DevicePropertiesInteractor> {
    @Override
    public DevicePropertiesInteractor createInstance(Scope scope) {
        return new DevicePropertiesInteractor(BCRApplication.app());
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
