/*
 * Wraps a Throwable into a SubscriptionError state through one shared instance. It describes
 * itself to Kotlin reflection as the constructor taking a Throwable, with the error class as
 * owner.
 */
package unnamed;

/**
 * Function reference to the {@link SubscriptionStateProvider.SubscriptionState.SubscriptionError} constructor.
 */
public final class ThrowableToFailure extends FunctionReference implements Function1<Throwable, SubscriptionStateProvider.SubscriptionState.SubscriptionError> {

    public static final ThrowableToFailure INSTANCE = new ThrowableToFailure();

    @Override
    public final SubscriptionStateProvider.SubscriptionState.SubscriptionError invoke(Throwable p1) {
        // A null throwable is rejected before any state is built.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new SubscriptionStateProvider.SubscriptionState.SubscriptionError(p1);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SubscriptionStateProvider.SubscriptionState.SubscriptionError.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Ljava/lang/Throwable;)V";
    }

    public ThrowableToFailure() {
        // Arity 1: the single Throwable argument.
        super(1);
    }
}
