/*
 * Adapts a no-argument Kotlin function into an RxJava Action, so run() just invokes it and
 * discards the returned Unit.
 */
package unnamed;

import io.reactivex.functions.Action;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Action {

    public final Function0<Unit> action;

    public ActionRunnable(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        //noinspection ResultOfMethodCallIgnored
        action.invoke();
    }
}
