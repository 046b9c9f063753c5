/*
 * Maps a state-machine result to true only when it is a Success instance; null maps to false.
 */
package unnamed;

public final class SuccessPredicate<T, R> implements Mapper<StateMachine.Result, Boolean> {
	public static final SuccessPredicate INSTANCE = new SuccessPredicate();

	public final boolean isSuccess(StateMachine.Result it) {
		return it instanceof StateMachine.Result.Success;
	}

	@Override
	public Boolean apply(StateMachine.Result it) {
		return isSuccess(it);
	}
}
