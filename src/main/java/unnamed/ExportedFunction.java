/*
 * Wraps an ExportPresenter as a zero-argument callable: if__2 passes the presenter to the static
 * ExportPresenter.onExported and returns ova.a, while d and g give its name and signature.
 */
package unnamed;

public final class ExportedFunction extends sxa implements Nwa {
    public ExportedFunction(ExportPresenter presenter) {
        super(0, presenter);
    }

    @Override
    public final String d() {
        return "onExported";
    }

    @Override
    public final Zxa e() {
        return Cxa.public_(ExportPresenter.class);
    }

    @Override
    public final String g() {
        return "onExported()V";
    }

    public final void onExported2() {
        ExportPresenter.onExported((ExportPresenter) this.c);
    }

    @Override
    public Object if__2() {
        onExported2();
        return ova.a;
    }
}
