/*
 * Function object that, when invoked with a Throwable, cancels the held oHa and returns ova.a.
 */
package unnamed;

public final class CHa extends uxa implements Ywa {
    public final oHa b;

    public final void a(Throwable e) {
        b.cancel();
    }

    public CHa(oHa cancellable) {
        super(1);
        b = cancellable;
    }

    @Override
    public Object do__3(Object o) {
        // The argument is cast to Throwable but not otherwise read.
        a((Throwable) o);
        return ova.a;
    }
}
