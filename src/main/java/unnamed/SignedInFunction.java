/*
 * Kotlin function reference to SalesforceMappingPresenter.onSignedIn: invoke casts its one
 * argument to String, passes it with the bound presenter to the static handleSignedIn and returns
 * Unit. getName, getOwner and getSignature describe the target member, which Kotlin uses for
 * reflection and for comparing function references.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class SignedInFunction extends FunctionReference implements Function1 {
    public SignedInFunction(SalesforceMappingPresenter presenter) {
        super(1, presenter);
    }

    @Override
    public final String getName() {
        return "onSignedIn";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SalesforceMappingPresenter.class);
    }

    @Override
    public final String getSignature() {
        return "onSignedIn(Ljava/lang/String;)V";
    }

    public final void onSignedIn(String token) {
        SalesforceMappingPresenter.handleSignedIn((SalesforceMappingPresenter) this.receiver, token);
    }

    @Override
    public Object invoke(Object obj) {
        // An argument that is not a String fails with ClassCastException, while null gets through
        // the cast to handleSignedIn.
        onSignedIn((String) obj);
        return Unit.INSTANCE;
    }
}
