/*
 * RxJava Function that turns a signed-in flag into a token stream. When signed in, it requests a
 * token from the auth repository's token store under a fixed key; otherwise it returns a failing
 * Single. The untyped apply casts its argument to Boolean and delegates.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Maps the signed-in state to a token request
 */
public final class SignedInTokenMapper<T, R> implements Function {

    public final AuthRepository authManager;

    @Override
    public Object apply(Object isSignedIn) {
        return apply((Boolean) isSignedIn);
    }

    public final Single<String> apply(Boolean isSignedIn) {
        // A null flag throws here, before it is unboxed.
        Intrinsics.checkParameterIsNotNull(isSignedIn, "isSignedIn");
        Single<String> result;
        if (isSignedIn) {
            result = AuthRepository.getTokenStore(this.authManager).getToken("salesforce");
        } else {
            // Signed-out callers get a Single that errors with IllegalStateException when
            // subscribed, not an exception thrown now.
            result = Single.error(new IllegalStateException("Not signed in"));
            Intrinsics.checkExpressionValueIsNotNull(result, "Single.error(IllegalStat\u2026ception(\"Not signed in\"))");
        }
        return result;
    }

    public SignedInTokenMapper(AuthRepository authManager) {
        this.authManager = authManager;
    }
}
