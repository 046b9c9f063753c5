package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionConsumer implements Consumer {
    public final Function1 function;

    public FunctionConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        // The function's return value goes to the null check and is otherwise discarded, because accept
        // returns nothing.
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(value), "invoke(...)");
    }
}
