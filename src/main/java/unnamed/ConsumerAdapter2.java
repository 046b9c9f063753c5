/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer, calling it for each item and
 * discarding its result.
 */
package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConsumerAdapter2<T> implements Consumer<T> {

    public final Function1 function;

    public ConsumerAdapter2(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(T p1) {
        // A null result from the function makes the Kotlin intrinsic check throw.
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(p1), "invoke(...)");
    }
}
