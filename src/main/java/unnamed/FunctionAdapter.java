package unnamed;

/**
 * Adapts a Function1 to RxFunction, passing each value and result straight through.
 */
public final class FunctionAdapter implements RxFunction {
    public final Function1 function;

    @Override
    public final Object apply(Object value) {
        return this.function.invoke(value);
    }

    public FunctionAdapter(Function1 function) {
        this.function = function;
    }
}
