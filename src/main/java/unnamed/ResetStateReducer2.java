/*
 * State reducer, shared as INSTANCE, that returns previousState with its status set to Idle via
 * withStatus; a null previous state throws.
 */
package unnamed;

public final class ResetStateReducer2 extends Lambda<ProgressViewState> implements Function1<ProgressViewState, ProgressViewState> {
    public static final ResetStateReducer2 INSTANCE = new ResetStateReducer2();

    public ResetStateReducer2() {
        super(1);
    }

    @Override
    public final ProgressViewState invoke(ProgressViewState previousState) {
        Intrinsics.checkNotNullParameter(previousState, "previousState");
        return previousState.withStatus(ProgressViewState.Status.Idle.INSTANCE);
    }
}
