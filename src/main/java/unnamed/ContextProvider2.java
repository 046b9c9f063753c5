/*
 * Builds a ContextHolder from the Context the given scope supplies; if__3 returns the scope
 * unchanged and both boolean methods report false.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider2 implements VIa<ContextHolder> {

  @Override
  public ContextHolder do__2(_Ia scope) {
    if__3(scope);
    Context context = scope.do__2(Context.class);
    return new ContextHolder(context);
  }

  @Override
  public boolean do__3() {
    return false;
  }


  @Override
  public _Ia if__3(_Ia scope) {
    return scope;
  }

  @Override
  public boolean if__2() {
    return false;
  }
}
