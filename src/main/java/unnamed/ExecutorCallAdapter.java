/*
 * Passes each call through unchanged when no callback executor was given; otherwise the call and
 * the executor are wrapped together in xHa.a. do__3 reports the response type fixed at
 * construction.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public class ExecutorCallAdapter implements pHa<Object, oHa<?>> {

  public ExecutorCallAdapter(
      final xHa retrofit,
      final Type responseType,
      final Executor callbackExecutor
  ) {
    this.retrofit = retrofit;
    this.responseType = responseType;
    this.callbackExecutor = callbackExecutor;
  }

  public final xHa retrofit;
  public final Type responseType;
  public final Executor callbackExecutor;

  @Override
  public Type do__3() {
    return this.responseType;
  }

  @Override
  public oHa<Object> do__2(
      final oHa<Object> call
  ) {
    final Executor executor = this.callbackExecutor;
    return
        executor != null ?
            new xHa.a<>(executor, call) :
            call;
  }
}
