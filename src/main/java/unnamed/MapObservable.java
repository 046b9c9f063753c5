/*
 * Maybe-style operator that transforms the single success value of its source with mapper;
 * completion and errors pass through unchanged. Each subscriber gets its own MapObserver, which
 * sits between the source and the downstream and also serves as the downstream's disposable.
 */
package unnamed;

public final class MapObservable<T, R> extends UpstreamMaybe<T, R> {
    public final ThrowingFunction<? super T, ? extends R> mapper;

    public MapObservable(ValueSource<T> source, ThrowingFunction<? super T, ? extends R> function) {
        super(source);
        this.mapper = function;
    }

    @Override
    public void subscribeActual(ValueObserver<? super R> downstream) {
        // Nothing reaches the source until a downstream subscribes, and each subscription creates
        // a fresh observer.
        this.source.subscribe(new MapObserver<>(downstream, this.mapper));
    }

    static final class MapObserver<T, R> implements ValueObserver<T>, DisposableResource {
        public final ValueObserver<? super R> downstream;
        public final ThrowingFunction<? super T, ? extends R> mapper;
        public DisposableResource upstream;

        public MapObserver(ValueObserver<? super R> downstream, ThrowingFunction<? super T, ? extends R> function) {
            this.downstream = downstream;
            this.mapper = function;
        }

        @Override
        public void onSubscribe(DisposableResource disposable) {
            // validate refuses a second upstream, so the downstream receives onSubscribe once.
            if (DisposableUtils.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void dispose() {
            // Swaps in DISPOSED before disposing, so isDisposed reports true afterwards, while the
            // old upstream is still disposed.
            DisposableResource disposable = this.upstream;
            this.upstream = DisposableUtils.DISPOSED;
            disposable.dispose();
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onSuccess(T t) {
            Object obj;
            try {
                // A throwing mapper or a null result goes to onError instead of onSuccess, and
                // fatal errors are rethrown. For example, a mapper returning null produces an
                // error with the message "The mapper returned a null item".
                obj = this.mapper.apply(t);
                NullGuards.requireNonNull(obj, "The mapper returned a null item");
            } catch (Throwable error) {
                ErrorUtils.throwIfFatal(error);
                this.downstream.onError(error);
                return;
            }
            // Called outside the try, so an exception thrown by the downstream is not reported
            // back to it as an error.
            this.downstream.onSuccess((R) obj);
        }

        @Override
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }
    }
}
