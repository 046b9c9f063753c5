/*
 * Stateless reducer, shared as INSTANCE, that returns a copy of a RescanEmptyFieldsState built
 * with RescanEmptyFieldsAction.Reset; a null state throws through the Intrinsics null check.
 */
package unnamed;

public final class ResetStateReducer extends FunctionImpl<RescanEmptyFieldsState> implements Function1<RescanEmptyFieldsState, RescanEmptyFieldsState> {
    public static final ResetStateReducer INSTANCE = new ResetStateReducer();

    @Override
    public final RescanEmptyFieldsState invoke(RescanEmptyFieldsState previousState) {
        if (previousState == null) {
            Intrinsics.throwParameterIsNullException("previousState");
        }
        return previousState.copy(RescanEmptyFieldsAction.Reset.INSTANCE);
    }

    public ResetStateReducer() {
        super(1);
    }
}
