/*
 * Maybe operator that relays the source's value or error, but when the source completes empty it
 * subscribes to a fallback source and relays that outcome instead. ResumeNextObserver receives the
 * source's events and holds the current upstream disposable; on empty completion it clears that
 * slot and hands itself to an InnerObserver, which stores the fallback's disposable there.
 * Disposing the handle given downstream therefore cancels whichever source is active.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class FallbackMaybe<T>
        extends AbstractMaybeWithUpstream<T, T> {
    public final MaybeSource<? extends T> fallback;

    public FallbackMaybe(MaybeSource<T> source, MaybeSource<? extends T> fallback) {
        super(source);
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        this.source.subscribe(new ResumeNextObserver<T>(observer, this.fallback));
    }

    /**
     * Forwards each event of the fallback unchanged to the original downstream, without calling
     * downstream.onSubscribe a second time.
     */
    static final class InnerObserver<T>
            implements MaybeObserver<T> {
        public final MaybeObserver<? super T> downstream;
        public final AtomicReference<Disposable> parent;

        public InnerObserver(MaybeObserver<? super T> downstream, AtomicReference<Disposable> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // parent is the ResumeNextObserver, emptied just before this subscription, so setOnce
            // can store the fallback's disposable where dispose will find it.
            DisposableHelper.setOnce(this.parent, disposable);
        }

        @Override
        public void onSuccess(T t) {
            this.downstream.onSuccess(t);
        }
    }

    static final class ResumeNextObserver<T>
            extends AtomicReference<Disposable>
            implements MaybeObserver<T>,
            Disposable {
        public static final long serialVersionUID = -2223459372976438024L;
        public final MaybeObserver<? super T> downstream;
        public final MaybeSource<? extends T> fallback;

        public ResumeNextObserver(MaybeObserver<? super T> downstream, MaybeSource<? extends T> fallback) {
            this.downstream = downstream;
            this.fallback = fallback;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(this.get());
        }

        // Upstream completed without a value: switch to the fallback source.
        @Override
        public void onComplete() {
            Disposable disposable = this.get();
            // The check skips the switch after disposal, and the compare-and-set fails if the slot
            // changed meanwhile; setting null frees the slot for InnerObserver's setOnce.
            if (disposable != DisposableHelper.DISPOSED && this.compareAndSet(disposable, null)) {
                this.fallback.subscribe(new InnerObserver<T>(this.downstream, this));
            }
        }

        @Override
        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            if (DisposableHelper.setOnce(this, disposable)) {
                // Only an accepted upstream subscription is announced downstream, with this
                // observer as the handle.
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            this.downstream.onSuccess(t);
        }
    }

}
