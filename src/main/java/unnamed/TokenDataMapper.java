/*
 * Function bound to an AccountTokenRepository that converts a token response into TokenData by
 * calling the repository's toTokenData with the bound receiver. Its name, owner and signature
 * describe that method for Kotlin reflection.
 */
package unnamed;

public final class TokenDataMapper extends FunctionReference implements Function1<FrolTokenResponse, TokenData> {

    public TokenDataMapper(AccountTokenRepository receiver) {
        // The repository is kept as the reference's receiver and read back in invoke.
        super(1, (AccountTokenRepository) receiver);
    }

    @Override
    public final TokenData invoke(FrolTokenResponse p1) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return AccountTokenRepository.toTokenData((AccountTokenRepository) receiver, p1);
    }

    @Override
    public final String getName() {
        return "toTokenData";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(AccountTokenRepository.class);
    }

    @Override
    public final String getSignature() {
        return "toTokenData(Lcom/mobile/mitavik/accounts/model/framework/account/FrolTokenResponse;)Lcom/mobile/mitavik/accounts/model/entity/TokenData;";
    }
}
