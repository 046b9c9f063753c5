package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionConsumer4 implements Consumer {

  public FunctionConsumer4(Function1 function) {
    this.function = function;
  }

  public final Function1 function;

  @Override
  public final void accept(final Object o) {
    // The function runs for its effect; its result only goes to the null check.
    Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(o), "invoke(...)");
  }
}
