/*
 * Lets a Kotlin one-argument function act as a consumer: accept calls it with the item and
 * discards the result.
 */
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
        // checkNotNullExpressionValue throws if the function returns null.
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(t), "invoke(...)");
    }
}
