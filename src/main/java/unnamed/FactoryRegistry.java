/*
 * Gets a VIa factory for a class in one of three ways: through the rJa installed with setFactory,
 * through iJa.a, or by instantiating a class found by name.
 */
package unnamed;

public class FactoryRegistry {
    public static rJa factory;

    public static void setFactory(rJa factory) {
        FactoryRegistry.factory = factory;
    }

    public static <T> VIa<T> create(Class<T> cls) {
        VIa created;
        rJa current = factory;
        if (current != null) {
            created = current.if__2(cls);
            if (created != null) {
                return created;
            }
        }
        // Reached when no rJa is installed or the installed one returns null for cls.
        throw new vJa(cls);
    }

    public static <T> VIa<T> createDefault(Class<T> cls) {
        return iJa.a.if__2(cls);
    }

    public static <T> VIa<T> createReflective(Class<T> cls) {
        try {
            // For com.x.Foo this builds com.x.Foo$$Factory with its no-arg constructor, and any
            // failure is rethrown as vJa carrying the cause.
            return (VIa) Class.forName(cls.getName() + "$$Factory").newInstance();
        } catch (Exception e) {
            throw new vJa(cls, e);
        }
    }
}
