/*
 * Kotlin function reference to UserBalanceMapper.toUserBalance, bound to the mapper passed in as
 * receiver; getName, getOwner and getSignature describe that target for reflection, and invoke
 * converts a FrolUserBalance into a UserBalance.
 */
package unnamed;

public final class UserBalanceFunction extends FunctionReference implements Function1<FrolUserBalance, UserBalance> {
    public UserBalanceFunction(UserBalanceMapper userBalanceMapper) {
        super(1, (Object) userBalanceMapper);
    }

    @Override
    public final String getName() {
        return "toUserBalance";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(UserBalanceMapper.class);
    }

    @Override
    public final String getSignature() {
        return "toUserBalance(Lcom/mobile/mitavik/accounts/model/framework/user/FrolUserBalance;)Lcom/mobile/mitavik/accounts/model/entity/UserBalance;";
    }

    @Override
    public final UserBalance invoke(FrolUserBalance frolUserBalance) {
        Intrinsics.checkNotNullParameter((Object) frolUserBalance, (String) "p1");
        // Rejects a null argument first, then calls the static toUserBalance with the stored
        // receiver cast back to UserBalanceMapper.
        return UserBalanceMapper.toUserBalance((UserBalanceMapper) this.receiver, frolUserBalance);
    }
}
