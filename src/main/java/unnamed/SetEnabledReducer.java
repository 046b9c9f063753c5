/*
 * Reducer that copies the previous ScreenViewState with the enabled flag applied, setting the
 * following flag only when enabled and the previous state has content.
 */
package unnamed;

public final class SetEnabledReducer extends LambdaBase<ScreenViewState> implements UnaryFunction<ScreenViewState, ScreenViewState> {
    public final boolean enabled;

    @Override
    public final ScreenViewState invoke(ScreenViewState previousViewState) {
        RuntimeChecks.checkParameterIsNotNull(previousViewState, "previousViewState");
        boolean enabled = this.enabled;
        return ScreenViewState.copy(previousViewState, null, null, false, false, enabled, enabled && previousViewState.hasContent(), 15, null);
    }

    public SetEnabledReducer(boolean enabled) {
        super(1);
        this.enabled = enabled;
    }

}
