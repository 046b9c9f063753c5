package unnamed;

import io.reactivex.Completable;

/**
 * The bearer token of the signed-in CRM account.
 */
public interface TokenRepository {
    /** Forgets the account and its token here and revokes the token at Kloudless. */
    Completable revokeToken();
}
