package unnamed;

public final class FirstItemErrorLogger<T> implements Consumer<Throwable> {

	public static final FirstItemErrorLogger INSTANCE = new FirstItemErrorLogger<Throwable>();

	@Override
	public final void accept(Throwable it) {
		Logger2.warn("FirstItemAddedEventInteractor", "trackFirstItemAddedIfNeeded", it);
	}


	public FirstItemErrorLogger() {
	}
}
