package unnamed;

/**
 * This interface provides {@link Class} instance for getting some additional class information
 */
public interface JavaClassProvider extends KDeclarationContainer {

    /**
     * Gives the plain Java Class behind this Kotlin declaration container.
     */
    Class<?> getJavaClass();
}
