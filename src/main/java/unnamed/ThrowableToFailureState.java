/*
 * Shared function that turns a Throwable into a LoadState Failure, reporting itself to Kotlin
 * reflection as the Failure constructor that takes a Throwable.
 */
package unnamed;

public final class ThrowableToFailureState extends FunctionReference implements Function1<Throwable, LoadStateProvider.LoadState.Failure> {

    public static final ThrowableToFailureState INSTANCE = new ThrowableToFailureState();

    @Override
    public final LoadStateProvider.LoadState.Failure invoke(Throwable p1) {
        // Null throwables are rejected here.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new LoadStateProvider.LoadState.Failure(p1);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(LoadStateProvider.LoadState.Failure.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Ljava/lang/Throwable;)V";
    }

    public ThrowableToFailureState() {
        super(1);
    }
}
