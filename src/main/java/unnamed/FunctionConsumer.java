package unnamed;

public final class FunctionConsumer implements Zqa {
    public final Ywa function;

    public FunctionConsumer(Ywa function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        // The function's return value goes to txa.try_ and is otherwise discarded, because accept
        // returns nothing.
        txa.try_(this.function.do__3(value), "invoke(...)");
    }
}
