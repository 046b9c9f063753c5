/*
 * Completable operator that maps each item of an Observable to a CompletableSource and runs those
 * sources one at a time. It completes when the source and the last inner source are done. The main
 * observer buffers items in a queue, fused from upstream when possible. A drain loop guarded by
 * the AtomicInteger counter starts the next inner source only while none is active, and
 * InnerObserver reports back through innerComplete and innerError, which clear the active flag and
 * drain again. Errors collect in an AtomicThrowable, and errorMode decides when they end the
 * stream.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapCompletable<T> extends Completable {

	public final Observable<T> source;

	public final Function<? super T, ? extends CompletableSource> mapper;

	public final ErrorMode errorMode;

	public final int maxConcurrency;

	public FlatMapCompletable(Observable<T> source, Function<? super T, ? extends CompletableSource> mapper,
			ErrorMode errorMode, int maxConcurrency) {
		this.source = source;
		this.mapper = mapper;
		this.errorMode = errorMode;
		this.maxConcurrency = maxConcurrency;
	}

	@Override
	public void subscribeActual(CompletableObserver s) {
		// When tryScalarSubscribe reports that it handled the subscription, no main observer is
		// created.
		if (!ScalarHelper.tryScalarSubscribe(source, mapper, s)) {
			source.subscribe(new FlatMapCompletableMainObserver<T>(s, mapper, errorMode, maxConcurrency));
		}
	}

	/**
	 * Observer that maps each upstream item into a completable source and subscribes to these
	 * sources one at a time.
	 *
	 * @param <T> the upstream value type
	 */
	static final class FlatMapCompletableMainObserver<T>
	extends AtomicInteger
	implements Observer<T>, Disposable {

		public static final long serialVersionUID = 3610901111000061034L;

		public final CompletableObserver downstream;

		public final Function<? super T, ? extends CompletableSource> mapper;

		public final AtomicThrowable errors;

		public final ErrorMode errorMode;

		public final InnerObserver inner;

		/**
		 * prefetch receives maxConcurrency and sets the chunk size of the unbounded non-fused queue.
		 */
		public final int prefetch;

		public SimpleQueue<T> queue;

		public Disposable upstream;

		public volatile boolean done;

		public volatile boolean cancelled;

		public volatile boolean active;

		public FlatMapCompletableMainObserver(CompletableObserver actual,
				Function<? super T, ? extends CompletableSource> mapper, ErrorMode errorMode, int prefetch) {
			this.downstream = actual;
			this.mapper = mapper;
			this.errorMode = errorMode;
			this.prefetch = prefetch;
			this.errors = new AtomicThrowable();
			this.inner = new InnerObserver(this);
		}

		@Override
		public void onSubscribe(Disposable d) {
			// DisposableHelper.validate lets only the first Disposable through, so upstream and
			// queue are set once.
			if (DisposableHelper.validate(this.upstream, d)) {
				this.upstream = d;

				if (d instanceof QueueDisposable) {
					@SuppressWarnings("unchecked")
					QueueDisposable<T> qd = (QueueDisposable<T>) d;

					// 3 requests any fusion mode; 1 means synchronous, 2 asynchronous fusion
					int m = qd.requestFusion(3);

					// In synchronous fusion the queue already holds every item and upstream
					// signals nothing further, so done is set and draining starts right away.
					if (m == 1) {
						queue = qd;
						done = true;
						downstream.onSubscribe(this);
						drain();
						return;
					}
					// In asynchronous fusion upstream fills the queue itself and calls onNext only
					// to trigger a drain.
					if (m == 2) {
						queue = qd;
						downstream.onSubscribe(this);
						return;
					}
				}

				queue = new SpscLinkedArrayQueue<T>(prefetch);

				downstream.onSubscribe(this);
			}
		}

		@Override
		public void onNext(T value) {
			// In async fusion, onNext arrives with null as a plain drain signal, so only non-null
			// values are offered.
			if (value != null) {
				queue.offer(value);
			}
			drain();
		}

		@Override
		public void onError(Throwable e) {
			// addThrowable fails once errors has been terminated, so late errors go to the global
			// ErrorReporter instead.
			if (errors.addThrowable(e)) {
				if (errorMode == ErrorMode.IMMEDIATE) {
					cancelled = true;
					inner.dispose();
					Throwable ex = errors.terminate();
					if (ex != ExceptionHelper.TERMINATED) {
						downstream.onError(ex);
					}
					// Winning the counter here means no drain loop is running, so the queue is
					// cleared now; otherwise the running loop sees cancelled and clears it.
					if (getAndIncrement() == 0) {
						queue.clear();
					}
				} else {
					done = true;
					drain();
				}
				return;
			}
			ErrorReporter.onError(e);
		}

		@Override
		public void onComplete() {
			done = true;
			drain();
		}

		@Override
		public void dispose() {
			cancelled = true;
			upstream.dispose();
			inner.dispose();

			if (getAndIncrement() == 0) {
				queue.clear();
			}
		}

		@Override
		public boolean isDisposed() {
			return cancelled;
		}

		public void drain() {
			// Only the call that moves the counter from 0 runs the loop. Other calls just
			// increment it so the loop repeats, and decrementAndGet at the bottom exits only when
			// no calls arrived in the meantime.
			if (getAndIncrement() != 0) {
				return;
			}

			for (;;) {

				if (cancelled) {
					queue.clear();
					return;
				}

				// While an inner source runs nothing is polled, which keeps inner sources
				// sequential.
				if (!active) {

					if (errorMode == ErrorMode.BOUNDARY && errors.get() != null) {
						cancelled = true;
						queue.clear();
						Throwable ex = errors.terminate();
						downstream.onError(ex);
						return;
					}

					// done is read before polling, so seeing it together with an empty queue means
					// no more items can arrive.
					boolean d = done;

					CompletableSource c;

					boolean empty;

					try {
						T item = queue.poll();
						if (empty = (item == null)) {
							c = null;
						} else {
							c = ObjectHelper.requireNonNull(mapper.apply(item), "The mapper returned a null CompletableSource");
						}
					} catch (Throwable ex) {
						Exceptions.throwIfFatal(ex);
						cancelled = true;
						queue.clear();
						upstream.dispose();
						errors.addThrowable(ex);
						ex = errors.terminate();
						downstream.onError(ex);
						return;
					}

					// After onComplete with an empty queue and no active inner source, any
					// collected error is delivered instead of completion; this is where modes
					// other than IMMEDIATE report delayed errors.
					if (d && empty) {
						cancelled = true;
						Throwable ex = errors.terminate();
						if (ex != null) {
							downstream.onError(ex);
						} else {
							downstream.onComplete();
						}
						return;
					}

					if (!empty) {
						// active is set before subscribing because the inner source may complete
						// synchronously; innerComplete then re-enters drain, which only bumps the
						// counter.
						active = true;
						c.subscribe(inner);
					}

				}

				if (decrementAndGet() == 0) {
					break;
				}
			}
		}

		public void innerError(Throwable ex) {
			if (errors.addThrowable(ex)) {
				if (errorMode == ErrorMode.IMMEDIATE) {
					cancelled = true;
					upstream.dispose();
					Throwable e = errors.terminate();
					if (e != ExceptionHelper.TERMINATED) {
						downstream.onError(e);
					}
					if (getAndIncrement() == 0) {
						queue.clear();
					}
				} else {
					// Outside IMMEDIATE mode a failed inner source is treated like a finished one,
					// so the loop goes on and the stored error waits for the boundary or the end.
					active = false;
					drain();
				}
				return;
			}
			ErrorReporter.onError(ex);
		}

		public void innerComplete() {
			active = false;
			drain();
		}

		static final class InnerObserver
		extends AtomicReference<Disposable>
		implements CompletableObserver {

			public static final long serialVersionUID = 5638352172918776687L;

			public final FlatMapCompletableMainObserver<?> parent;

			public InnerObserver(FlatMapCompletableMainObserver<?> parent) {
				this.parent = parent;
			}

			@Override
			public void onSubscribe(Disposable d) {
				// One InnerObserver is reused for every inner source; if it was already disposed,
				// set disposes the new Disposable too.
				DisposableHelper.set(this, d);
			}

			@Override
			public void onError(Throwable e) {
				parent.innerError(e);
			}

			@Override
			public void onComplete() {
				parent.innerComplete();
			}

			public void dispose() {
				DisposableHelper.dispose(this);
			}
		}
	}
}
