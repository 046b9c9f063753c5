package unnamed;

public final class FunctionConsumer5 implements ItemConsumer {
    public final UnaryFunction function;

    public FunctionConsumer5(UnaryFunction function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        // The result is checked for null and then discarded; only its side effects matter.
        Object invoke = this.function.invoke(value);
        RuntimeChecks.checkValueNotNull(invoke, "invoke(...)");
    }
}
