/*
 * A no-argument subclass of Lya with no members of its own.
 */
package unnamed;

public class BaseHolder extends Lya {

    public BaseHolder() {
    }
}
