/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer: it invokes the function on each
 * value and discards the result.
 */
package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionConsumer5 implements Consumer {
    public final Function1 function;

    public FunctionConsumer5(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        Object invoke = this.function.invoke(value);
        // Throws if the function returned null, even though the result is otherwise unused.
        Intrinsics.checkExpressionValueIsNotNull(invoke, "invoke(...)");
    }
}
