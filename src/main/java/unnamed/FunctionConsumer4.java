package unnamed;

public final class FunctionConsumer4 implements Zqa {

  public FunctionConsumer4(Ywa function) {
    this.function = function;
  }

  public final Ywa function;

  @Override
  public final void accept(final Object o) {
    // The function runs for its effect; its result only goes to txa.try_.
    txa.try_(this.function.do__3(o), "invoke(...)");
  }
}
