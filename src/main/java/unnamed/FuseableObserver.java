/*
 * Base for observers that sit between an upstream source and a downstream observer and can fuse
 * with an upstream queue. onSubscribe stores the upstream and adopts it as the queue if it
 * implements FusedQueue. Then, unless beforeDownstream returns false, it announces itself
 * downstream and calls afterDownstream. The done flag makes termination happen once: later errors
 * go to the global error hook and later completions are dropped. The queue methods delegate to the
 * adopted upstream queue.
 */
package unnamed;

public abstract class FuseableObserver<T, R> implements ItemObserver<T>, FusedQueue<R> {
    public final ItemObserver<? super R> downstream;
    /**
     * Set by the first onError or onComplete.
     */
    public boolean done;
    public FusedQueue<T> queue;
    /**
     * Fusion mode agreed with the upstream queue. Stays 0 when fusion was refused or never
     * requested.
     */
    public int sourceMode;
    public DisposableResource upstream;

    /**
     * Hook for subclasses: returning false keeps the downstream from receiving onSubscribe and
     * skips afterDownstream.
     */
    public boolean beforeDownstream() {
        return true;
    }

    public FuseableObserver(ItemObserver<? super R> downstream) {
        this.downstream = downstream;
    }

    /**
     * Fatal errors are rethrown first. The upstream is disposed before reporting, so no more items
     * arrive after the error.
     */
    public final void failWith(Throwable error) {
        ErrorUtils.throwIfFatal(error);
        this.upstream.dispose();
        onError(error);
    }

    public void afterDownstream() {
    }

    @Override
    public void dispose() {
        this.upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override
    public final void onSubscribe(DisposableResource disposable) {
        // validate rejects a second subscription and leaves the first upstream in place.
        if (DisposableUtils.validate(this.upstream, disposable)) {
            this.upstream = disposable;
            if (disposable instanceof FusedQueue) {
                this.queue = (FusedQueue) disposable;
            }
            if (beforeDownstream()) {
                this.downstream.onSubscribe(this);
                afterDownstream();
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (this.done) {
            ErrorHooks.onError(error);
            return;
        }
        this.done = true;
        this.downstream.onError(error);
    }

    @Override
    public void onComplete() {
        if (!this.done) {
            this.done = true;
            this.downstream.onComplete();
        }
    }

    public final int requestFusion(int mode) {
        FusionSource queue = this.queue;
        // Async boundary requests (bit 4) are not passed on to the upstream queue.
        if (queue == null || (mode & 4) != 0) {
            return 0;
        }
        // Forwards the mode upstream and records a nonzero reply in sourceMode. A reply of 1 sets
        // sourceMode to 1; a reply of 0 leaves it as it was.
        int fusionMode = queue.negotiateFusion(mode);
        if (fusionMode != 0) {
            this.sourceMode = fusionMode;
        }
        return fusionMode;
    }

    @Override
    public boolean isEmpty() {
        // Requires that a queue was adopted in onSubscribe; otherwise queue is null here.
        return this.queue.isEmpty();
    }

    @Override
    public void clear() {
        this.queue.clear();
    }

    @Override
    public final boolean offer(R value) {
        // Items come only from upstream, so a consumer of this fused queue cannot add to it.
        throw new UnsupportedOperationException("Should not be called!");
    }
}
