package unnamed;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

/**
 * Runs a function as the action of a completed Completable; its result is dropped.
 */
public final class FunctionConsumerAdapter implements Action {
    public final Function0 function;

    public FunctionConsumerAdapter(Function0 function) {
        this.function = function;
    }

    @Override
    public void run() {
        function.invoke();
    }
}
