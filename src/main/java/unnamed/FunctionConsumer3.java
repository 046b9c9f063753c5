package unnamed;

public final class FunctionConsumer3 implements Zqa {
    public final Ywa function;

    public FunctionConsumer3(Ywa function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        // The function's result is only passed to txa.try_ and then discarded.
        Object result = function.do__3(value);
        txa.try_(result, "invoke(...)");
    }
}
