package unnamed;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The CRM sign-in: whether an account is signed in (KloudlessRepository) and its token (the token
 * store, TokenRepository).
 */
public final class AuthRepository {
    private final KloudlessRepository kloudlessRepository;
    private final TokenRepository tokenStore;

    public AuthRepository(KloudlessRepository kloudlessRepository, TokenRepository tokenStore) {
        this.kloudlessRepository = kloudlessRepository;
        this.tokenStore = tokenStore;
    }

    /** The Salesforce token when an account is signed in; fails when none is. */
    public Single<String> getSignedInToken() {
        return kloudlessRepository.isSignedIn().flatMap(new SignedInTokenMapper<>(this));
    }

    public Completable signOut() {
        return tokenStore.revokeToken();
    }

    public static TokenRepository getTokenStore(AuthRepository repository) {
        return repository.tokenStore;
    }
}
