package unnamed;

import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Adapts a Function1 to Function, passing each value and result straight through.
 */
public final class FunctionAdapter implements Function {
    public final Function1 function;

    @Override
    public final Object apply(Object value) {
        return this.function.invoke(value);
    }

    public FunctionAdapter(Function1 function) {
        this.function = function;
    }
}
