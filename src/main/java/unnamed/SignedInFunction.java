package unnamed;

public final class SignedInFunction extends sxa implements Ywa {
    public SignedInFunction(SignInPresenter presenter) {
        super(1, presenter);
    }

    @Override
    public final String d() {
        return "onSignedIn";
    }

    @Override
    public final Zxa e() {
        return Cxa.public_(SignInPresenter.class);
    }

    @Override
    public final String g() {
        // JVM descriptor: one String argument and a void result.
        return "onSignedIn(Ljava/lang/String;)V";
    }

    public final void onSignedIn2(String str) {
        SignInPresenter.handleFieldSelected((SignInPresenter) this.c, str);
    }

    @Override
    public Object do__3(Object obj) {
        // A non-String argument throws ClassCastException; a null is passed on.
        onSignedIn2((String) obj);
        return ova.a;
    }
}
