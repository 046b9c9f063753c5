/*
 * Observable operator that pairs each item of the main source with the latest value seen from a
 * second source and emits the combiner's result. The second source writes into the coordinator's
 * own atomic slot through SecondObserver, and main items read that slot, so the two sources meet
 * only through that one reference. An error from either source, or from the combiner, ends the
 * stream with onError after disposing the other subscription.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleZipWith<T, U, R> extends AbstractObservableWithUpstream<T, R> {
    public final BiFunction<? super T, ? super U, ? extends R> combiner;
    public final ObservableSource<? extends U> other;

    public SingleZipWith(ObservableSource<T> source, BiFunction<? super T, ? super U, ? extends R> combiner, ObservableSource<? extends U> other) {
        super(source);
        this.combiner = combiner;
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super R> observer) {
        ZipDownstream<R> serialized = new ZipDownstream<R>(observer);
        ZipCoordinator<T, U, R> coordinator = new ZipCoordinator<T, U, R>(serialized, this.combiner);
        // Downstream gets its handle before either source is subscribed, and the second source is
        // subscribed first so its value can be in place before main items arrive.
        serialized.onSubscribe(coordinator);
        this.other.subscribe(new SecondObserver(coordinator));
        this.source.subscribe(coordinator);
    }

    final class SecondObserver
            implements Observer<U> {
        public final ZipCoordinator<T, U, R> parent;

        public SecondObserver(ZipCoordinator<T, U, R> parent) {
            this.parent = parent;
        }

        @Override
        public void onError(Throwable throwable) {
            this.parent.innerError(throwable);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.parent.setSecondDisposable(disposable);
        }

        @Override
        public void onNext(U u) {
            // Each new value replaces the previous one; when the second source completes the last
            // value stays in place, since onComplete does nothing.
            this.parent.lazySet(u);
        }

        @Override
        public void onComplete() {
        }
    }

    static final class ZipCoordinator<T, U, R>
            extends AtomicReference<U>
            implements Observer<T>,
            Disposable {
        public static final long serialVersionUID = -312246233408980075L;
        public final BiFunction<? super T, ? super U, ? extends R> combiner;
        public final Observer<? super R> downstream;
        public final AtomicReference<Disposable> firstDisposable = new AtomicReference<>();
        public final AtomicReference<Disposable> secondDisposable = new AtomicReference<>();

        public ZipCoordinator(Observer<? super R> downstream, BiFunction<? super T, ? super U, ? extends R> combiner) {
            this.downstream = downstream;
            this.combiner = combiner;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this.firstDisposable);
            DisposableHelper.dispose(this.secondDisposable);
        }

        public void innerError(Throwable throwable) {
            DisposableHelper.dispose(this.firstDisposable);
            this.downstream.onError(throwable);
        }

        @Override
        public boolean isDisposed() {
            // Reflects only the main subscription's state.
            return DisposableHelper.isDisposed(this.firstDisposable.get());
        }

        @Override
        public void onError(Throwable throwable) {
            DisposableHelper.dispose(this.secondDisposable);
            this.downstream.onError(throwable);
        }

        @Override
        public void onComplete() {
            // Completion of the main source ends the whole stream and drops the second
            // subscription.
            DisposableHelper.dispose(this.secondDisposable);
            this.downstream.onComplete();
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            DisposableHelper.setOnce(this.firstDisposable, disposable);
        }

        public boolean setSecondDisposable(Disposable disposable) {
            return DisposableHelper.setOnce(this.secondDisposable, disposable);
        }

        // Items are dropped until the other source has delivered a value.
        @Override
        public void onNext(T t) {
            U latest = this.get();
            if (latest != null) {
                R result;
                try {
                    // With the second source at 10 and a summing combiner, main items 1 and 2 emit
                    // 11 and 12; a null result is turned into an exception by requireNonNull and
                    // handled below.
                    result = this.combiner.apply(t, latest);
                    ObjectHelper.requireNonNull(result, "The combiner returned a null value");
                }
                catch (Throwable throwable) {
                    Exceptions.throwIfFatal(throwable);
                    // After a combiner failure both subscriptions are disposed before the error
                    // goes downstream, and the item produces no onNext.
                    this.dispose();
                    this.downstream.onError(throwable);
                    return;
                }
                this.downstream.onNext(result);
            }
        }
    }

}
