package unnamed;

@SuppressWarnings("all")
public final class FunctionConsumer2 implements ValueConsumer {
    public final UnaryFunction function;

    @Override
    public final void accept(Object value) {
        // The result of the function is discarded; it is only checked for null.
        RuntimeChecks.checkExpressionValueIsNotNull(this.function.invoke(value), "invoke(...)");
    }

    public FunctionConsumer2(UnaryFunction function) {
        this.function = function;
    }

}
