/*
 * Each subscription reads the stored token afresh; revoking reads it, wipes the storage, then
 * hands the token to the Kloudless revoke call.
 */
package unnamed;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The token kept by KloudlessStorage, revoked through the Kloudless API.
 */
public final class TokenApi implements TokenRepository {
    private final KloudlessStorage storage;
    private final KloudlessApiRepository api;

    public TokenApi(KloudlessStorage storage, KloudlessApiRepository api) {
        this.storage = storage;
        this.api = api;
    }

    @Override
    public Single<String> getToken(String service) {
        return Single.fromCallable(storage::getToken);
    }

    @Override
    public Completable revokeToken() {
        return Completable.defer(() -> {
            String token = storage.getToken();
            // Storage is cleared before the network call is subscribed, so the local sign-out
            // stands even if revocation fails.
            storage.clear();
            return api.getRevokeTokenCompletable(token);
        });
    }
}
