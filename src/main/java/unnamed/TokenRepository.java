package unnamed;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The bearer token of the signed-in CRM account.
 */
public interface TokenRepository {
    /** The bearer token kept for the service's signed-in account. */
    Single<String> getToken(String service);

    /** Forgets the account and its token here and revokes the token at Kloudless. */
    Completable revokeToken();
}
