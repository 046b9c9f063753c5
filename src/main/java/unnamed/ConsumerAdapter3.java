package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConsumerAdapter3 implements Consumer {
    public final Function1 action;

    public ConsumerAdapter3(Function1 action) {
        this.action = action;
    }

    @Override
    public final void accept(Object t) {
        // The action's result goes to the null check and is otherwise ignored.
        Intrinsics.checkExpressionValueIsNotNull(this.action.invoke(t), "invoke(...)");
    }
}
