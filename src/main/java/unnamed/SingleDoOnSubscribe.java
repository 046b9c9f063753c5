/*
 * Single operator that runs a callback with the upstream Disposable before the downstream observer
 * gets onSubscribe. If the callback throws, the upstream is disposed and the downstream receives
 * an empty Disposable followed by the error. The done flag then makes later successes be dropped
 * and later errors go to ErrorReporter.
 */
package unnamed;

public final class SingleDoOnSubscribe<T> extends Single<T> {

	public final SingleSource<T> source;

	public final Consumer<? super Disposable> onSubscribe;

	public SingleDoOnSubscribe(SingleSource<T> source, Consumer<? super Disposable> onSubscribe) {
		this.source = source;
		this.onSubscribe = onSubscribe;
	}

	@Override
	public void subscribeActual(SingleObserver<? super T> s) {
		source.subscribe(new DoOnSubscribeObserver<T>(s, onSubscribe));
	}

	static final class DoOnSubscribeObserver<T> implements SingleObserver<T> {

		public final SingleObserver<? super T> downstream;

		public final Consumer<? super Disposable> onSubscribe;

		public boolean done;

		public DoOnSubscribeObserver(SingleObserver<? super T> actual, Consumer<? super Disposable> onSubscribe) {
			this.downstream = actual;
			this.onSubscribe = onSubscribe;
		}

		@Override
		public void onSubscribe(Disposable s) {
			try {
				onSubscribe.accept(s);
			} catch (Throwable e) {
				// throwIfFatal rethrows fatal errors such as VirtualMachineError instead of
				// routing them to the observer.
				Exceptions.throwIfFatal(e);
				done = true;
				s.dispose();
				EmptyDisposable.error(e, downstream);
				return;
			}

			downstream.onSubscribe(s);
		}

		@Override
		public void onSuccess(T t) {
			if (done) {
				return;
			}
			downstream.onSuccess(t);
		}

		@Override
		public void onError(Throwable e) {
			if (done) {
				ErrorReporter.onError(e);
				return;
			}
			downstream.onError(e);
		}

	}

}
