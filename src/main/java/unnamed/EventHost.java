/*
 * Base class that owns one Registry and adds registrations to it in bulk.
 */
package unnamed;

public abstract class EventHost {
    public Registry registry = new Registry();
    public Registry getRegistry() {
        return this.registry;
    }
    public void register(Registration ... toAdd) {
        this.registry.addAll(toAdd);
    }
}
