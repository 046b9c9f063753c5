/*
 * Adapts a Kotlin Function1 to an RxJava Consumer; each accepted value goes to the function, whose
 * result must pass the not-null check.
 */
package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("all")
public final class FunctionConsumer2 implements Consumer {
    public final Function1 function;

    @Override
    public final void accept(Object value) {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(value), "invoke(...)");
    }

    public FunctionConsumer2(Function1 function) {
        this.function = function;
    }

}
