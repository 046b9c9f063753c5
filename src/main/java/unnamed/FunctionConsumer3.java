package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionConsumer3 implements Consumer {
    public final Function1 function;

    public FunctionConsumer3(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        // The function's result is only passed to the null check and then discarded.
        Object result = function.invoke(value);
        Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
    }
}
