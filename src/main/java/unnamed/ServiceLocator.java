/*
 * Looks up services by class or by class plus key; registerServices adds modules.
 */
package unnamed;

public interface ServiceLocator {
    <T> T getService(Class<T> serviceClass);

    <T> T getNamedService(Class<T> serviceClass, String key);

    void registerServices(ServiceModule... modules);
}
