/*
 * Observable operator that passes items and completion through unchanged. When upstream errors, it
 * asks a fallback function for a replacement value and emits it, then completes. subscribeActual
 * wraps each downstream observer in an ErrorReturnSubscriber, which also serves as the
 * downstream's Disposable and forwards disposal upstream.
 */
package unnamed;

public final class OnErrorReturnOperator<T> extends AbstractObservableWithUpstream<T, T> {

	public final Function<? super Throwable, ? extends T> fallbackFunction;

	public OnErrorReturnOperator(ObservableSource<T> source,
                                 Function<? super Throwable, ? extends T> fallbackFunction) {
		super(source);
		this.fallbackFunction = fallbackFunction;
	}

	@Override
	public void subscribeActual(Observer<? super T> t) {
		this.source.subscribe(new ErrorReturnSubscriber<T>(t, fallbackFunction));
	}

	static final class ErrorReturnSubscriber<T> implements Observer<T>, Disposable {

		public final Observer<? super T> downstream;

		public final Function<? super Throwable, ? extends T> fallbackFunction;

		public Disposable upstreamDisposable;

		public ErrorReturnSubscriber(Observer<? super T> actual,
                              Function<? super Throwable, ? extends T> fallbackFunction) {
			this.downstream = actual;
			this.fallbackFunction = fallbackFunction;
		}

		@Override
		public void onSubscribe(Disposable d) {
			// validate refuses a second onSubscribe, so downstream is told of the subscription
			// only once and only the first upstream disposable is kept.
			if (DisposableHelper.validate(this.upstreamDisposable, d)) {
				this.upstreamDisposable = d;

				downstream.onSubscribe(this);
			}
		}

		@Override
		public void onNext(T t) {
			downstream.onNext(t);
		}

		@Override
		public boolean isDisposed() {
			return upstreamDisposable.isDisposed();
		}

		@Override
		public void dispose() {
			upstreamDisposable.dispose();
		}

		@Override
		public void onComplete() {
			downstream.onComplete();
		}

		@Override
		public void onError(Throwable t) {
			T value;
			try {
				value = this.fallbackFunction.apply(t);
			} catch (Throwable e) {
				// Fatal errors are rethrown; any other error is combined with the original one in
				// a CompositeException, so neither is lost.
				Exceptions.throwIfFatal(e);
				downstream.onError(new CompositeException(t, e));
				return;
			}
			// A null fallback is not emitted; downstream instead gets a NullPointerException whose
			// cause is the upstream error.
			if (value == null) {
				NullPointerException npe = new NullPointerException("The supplied value is null");
				npe.initCause(t);
				downstream.onError(npe);
				return;
			}

			// The fallback ends the stream: one value, then completion, in place of the error.
			downstream.onNext(value);
			downstream.onComplete();
		}
	}
}
