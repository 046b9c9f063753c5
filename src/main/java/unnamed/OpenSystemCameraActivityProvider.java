/*
 * Builds OpenSystemCameraActivity objects: createActivity makes a fresh instance and has the
 * injector fill it from the service locator; neither singleton nor cacheable is reported.
 */
package unnamed;

import com.mitavik.mobile.bcr.ui.activity.OpenSystemCameraActivity;

public final class OpenSystemCameraActivityProvider implements Converter<OpenSystemCameraActivity> {
    public Populator<OpenSystemCameraActivity> injector = new OpenSystemCameraActivityInjector();

    @Override
    public ServiceLocator prepareArguments(ServiceLocator serviceLocator) {

        return serviceLocator;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public OpenSystemCameraActivity createActivity(ServiceLocator serviceLocator) {

        // The returned locator is ignored here, since prepareArguments hands back its argument
        // unchanged.
        prepareArguments(serviceLocator);

        OpenSystemCameraActivity instance = new OpenSystemCameraActivity();
        injector.populate(instance, serviceLocator);
        return instance;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
