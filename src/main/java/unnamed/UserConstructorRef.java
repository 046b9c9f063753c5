/*
 * Shared function reference that wraps a User in a new AccountStore.Change.UserChanged and reports
 * the constructor's name, owner and signature for reflective use.
 */
package unnamed;

public final class UserConstructorRef extends FunctionRef implements UnaryFunction<User, AccountStore.Change.UserChanged> {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final UserConstructorRef INSTANCE = new UserConstructorRef();

    @Override
    public final AccountStore.Change.UserChanged invoke(User user) {
        // A null user is rejected before the change object is built.
        RuntimeChecks.checkParameterNotNull(user, "p1");
        return new AccountStore.Change.UserChanged(user);
    }

    public UserConstructorRef() {
        super(1);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final DeclarationContainer getOwner() {
        return Reflections.classOf(AccountStore.Change.UserChanged.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Lcom/mobile/mitavik/accounts/model/entity/User;)V";
    }
}
