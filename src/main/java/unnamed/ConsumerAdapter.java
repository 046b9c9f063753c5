package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConsumerAdapter implements Consumer {
    public final Function1 function;

    public ConsumerAdapter(Function1 function1) {
        this.function = function1;
    }

    @Override
    public final void accept(Object t) {
        Function1 function1 = this.function;
        // The function's result is discarded, but a null result throws.
        Intrinsics.checkNotNullExpressionValue((Object) function1.invoke(t), (String) "invoke(...)");
    }
}
