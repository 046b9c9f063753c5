/*
 * A callable reference bound to camera reducers that turns a Boolean into the state-to-state
 * function from onFlashlightEnabledChanged; the other overrides describe that method for Kotlin
 * reflection.
 */
package unnamed;

public final class FlashlightEnabledReference extends FunctionReference implements Function1 {
    public FlashlightEnabledReference(CameraReducers reducers) {
        super(1, reducers);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(CameraReducers.class);
    }

    @Override
    public final String getName() {
        return "onFlashlightEnabledChanged";
    }

    public final Function1<CameraState, CameraState> toFlashlightEnabledAction(boolean enabled) {
        return ((CameraReducers) receiver).onFlashlightEnabledChanged(enabled);
    }

    @Override
    public Object invoke(Object value) {
        // Unboxes the argument, so a null or non-Boolean value throws before the reducer is
        // called.
        return toFlashlightEnabledAction(((Boolean) value).booleanValue());
    }

    @Override
    public final String getSignature() {
        return "onFlashlightEnabledChanged(Z)Lkotlin/jvm/functions/Function1;";
    }
}
