/*
 * Reduces any previous bucket view state to a reset one through the generated copy with defaults.
 * The status becomes UNKNOWN and both flags false, the image items are kept and the next field
 * gets Bva.a().
 */
package unnamed;

public final class ResetViewStateReducer extends uxa<BucketViewState> implements Ywa<BucketViewState, BucketViewState> {
  public static final ResetViewStateReducer instance = new ResetViewStateReducer();

  @Override
  public final BucketViewState do__3(BucketViewState previousViewState) {
    txa.byte_(previousViewState, "previousViewState");
    DataList<BucketImage> images = previousViewState.getImages();
    // Mask 2 sets the bit of the second component, so the null passed for it is replaced by the
    // previous state's own value.
    return
        BucketViewState.copy$default(
            previousViewState,
            false,
            null,
            BucketStatus.UNKNOWN,
            images.getItems(),
            Bva.a(),
            false,
            false,
            2,
            null
        );
  }

  public ResetViewStateReducer() {
    // 1 is the arity: the reducer takes one argument.
    super(1);
  }
}
