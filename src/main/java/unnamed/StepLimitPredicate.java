/*
 * Passes partial states until more than limit Step states have been counted. From then on every
 * partial state fails, Step or not; with limit 2, the third Step and everything after it return
 * false.
 */
package unnamed;

public final class StepLimitPredicate implements bra {
  public boolean test(Ywa<? super StateMachine.State, StateMachine.State> partialState) {
    txa.byte_(partialState, "partialState");
    long c = this.count;
    if (partialState instanceof PartialStates.Step) {
      ++c;
    }

    this.count = c;
    return c <= this.limit;
  }

  @Override
  public boolean test(Object o) {
    return test((Ywa) o);
  }

  public final long limit;
  public volatile long count;

  public StepLimitPredicate(long limit) {
    this.limit = limit;
  }

}
