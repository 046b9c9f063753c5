/*
 * Turns each TokenRequest into the result of TokenApi.withToken, using the api of the held
 * BearerTokenService and the bearer token fixed at construction.
 */
package unnamed;

public final class BearerTokenMapper<T, R> implements _qa {
    public final BearerTokenService service;
    public final String bearerToken;

    @Override
    public Object apply(Object o) {
        return apply((TokenRequest) o);
    }

    public final fva<TokenRequest, String> apply(TokenRequest tokenRequest) {
        txa.byte_(tokenRequest, "it");
        TokenApi api = this.service.api;
        String token = this.bearerToken;
        txa.try_(token, "bearerToken");
        return TokenApi.withToken(api, tokenRequest, token);
    }

    public BearerTokenMapper(BearerTokenService bearerTokenService, String bearerToken) {
        this.service = bearerTokenService;
        this.bearerToken = bearerToken;
    }
}
