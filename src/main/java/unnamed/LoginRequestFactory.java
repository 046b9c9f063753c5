/*
 * Builds a LoginRequest, returned as gJa, from the redirect and navigation links, login data and
 * scope, after passing each argument to txa.byte_ with its parameter name.
 */
package unnamed;

public final class LoginRequestFactory {
    public static final gJa createLoginRequest(
            RedirectLink redirectLink,
            NavigationLinks navigationLinks,
            LoginData loginData,
            String scope
    ) {
        txa.byte_(redirectLink, "redirectLink");
        txa.byte_(navigationLinks, "navigationLinks");
        txa.byte_(loginData, "loginData");
        txa.byte_(scope, "scope");
        return new LoginRequest(scope, redirectLink, navigationLinks, loginData);
    }
}
