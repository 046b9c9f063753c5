package unnamed;

public final class ConsumerAdapter3 implements Zqa {
    public final Ywa action;

    public ConsumerAdapter3(Ywa action) {
        this.action = action;
    }

    @Override
    public final void accept(Object t) {
        // The action's result goes to txa.try_ and is otherwise ignored.
        txa.try_(this.action.do__3(t), "invoke(...)");
    }
}
