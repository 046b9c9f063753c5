package unnamed;

/**
 * The Toothpick scope of the Kloudless sign-in.
 */
public final class KloudlessScopes {
    public static final KloudlessScopes INSTANCE = new KloudlessScopes();

    private KloudlessScopes() {
    }

    public String getScopeName() {
        return "KLOUDLESS_SCOPE";
    }
}
