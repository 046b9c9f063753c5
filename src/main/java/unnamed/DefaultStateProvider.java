/*
 * Shared instance whose if__2 builds a new rAa.a on each call from false, null, 3 and null.
 */
package unnamed;

public final class DefaultStateProvider extends uxa<rAa.a> implements Nwa<rAa.a> {
    public static final DefaultStateProvider INSTANCE = new DefaultStateProvider();

    public DefaultStateProvider() {
        super(0);
    }

    @Override
    public final rAa.a if__2() {
        return new rAa.a(false, null, 3, null);
    }
}
