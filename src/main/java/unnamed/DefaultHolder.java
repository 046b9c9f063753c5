/*
 * A no-argument subclass of AbstractHolder with no members of its own.
 */
package unnamed;

public class DefaultHolder extends AbstractHolder {

    public DefaultHolder() {
    }
}
