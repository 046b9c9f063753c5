package unnamed;

/**
 * The Toothpick scope of the Kloudless sign-in and the Salesforce mapping; KloudlessScopeModule,
 * installed there, sets its name.
 */
public final class KloudlessScopes {
    public static final KloudlessScopes INSTANCE = new KloudlessScopes();

    private String scopeName = "KLOUDLESS_SCOPE";

    private KloudlessScopes() {
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }
}
