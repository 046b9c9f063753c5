/*
 * Kotlin-style function reference to TokenService.refreshToken. getName, getOwner and getSignature
 * describe the target. invoke checks that the string argument is not null and then calls
 * refreshToken on the bound receiver.
 */
package unnamed;

public final class RefreshTokenFunction extends FunctionRef implements UnaryFunction<String, CompletionTask> {
    public RefreshTokenFunction(final TokenService tokenService) {
        super(1, tokenService);
    }

    @Override
    public final String getName() {
        return "refreshToken";
    }

    @Override
    public final DeclarationContainer getOwner() {
        return ReflectionFactory.getOrCreateKotlinClass(TokenService.class);
    }

    @Override
    public final String getSignature() {
        return "refreshToken(Ljava/lang/String;)Lio/reactivex/Completable;";
    }

    @Override
    public final CompletionTask invoke(final String p1) {
        NullChecks.checkParameterIsNotNull(p1, "p1");
        return ((TokenService) receiver).refreshToken(p1);
    }
}
