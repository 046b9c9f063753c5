/*
 * Operator that performs the subscription to its source on a scheduler instead of on the caller's
 * thread. subscribeActual first gives the downstream a SubscribeOnObserver as its disposable. It
 * then schedules a SubscribeTask that subscribes that observer to the source. Events are passed
 * straight through without changing thread. The observer holds two disposables, the scheduled task
 * in itself and the upstream in upstreamRef, and dispose releases both.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnObservable<T> extends UpstreamObservable<T, T> {
    public final TaskScheduler scheduler;

    final class SubscribeTask implements Runnable {
        public final SubscribeOnObserver<T> parent;

        public SubscribeTask(SubscribeOnObserver<T> subscribeOnObserver) {
            this.parent = subscribeOnObserver;
        }

        @Override
        public void run() {
            SubscribeOnObservable.this.source.subscribe(this.parent);
        }
    }

    /**
     * Extends AtomicReference so that the scheduled task's disposable lives in the object itself.
     */
    static final class SubscribeOnObserver<T> extends AtomicReference<DisposableResource> implements ItemObserver<T>, DisposableResource {
        public static final long serialVersionUID = 8094547886072529208L;
        public final ItemObserver<? super T> downstream;
        public final AtomicReference<DisposableResource> upstreamRef;

        public SubscribeOnObserver(ItemObserver<? super T> downstream) {
            this.downstream = downstream;
            this.upstreamRef = new AtomicReference<>();
        }

        @Override
        public void onSubscribe(DisposableResource disposable) {
            // setOnce accepts only the first upstream.
            DisposableUtils.setOnce(this.upstreamRef, disposable);
        }

        @Override
        public void onNext(T t) {
            this.downstream.onNext(t);
        }

        @Override
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        public void setDisposable(DisposableResource disposable) {
            DisposableUtils.setOnce(this, disposable);
        }

        @Override
        public void dispose() {
            // Disposes both the upstream subscription and the scheduled subscribe task.
            DisposableUtils.dispose(this.upstreamRef);
            DisposableUtils.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            // Checks only the task reference, which dispose marks disposed, so this turns true
            // after dispose.
            return DisposableUtils.isDisposed((DisposableResource) get());
        }
    }

    public SubscribeOnObservable(ItemSource<T> source, TaskScheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(ItemObserver<? super T> downstream) {
        SubscribeOnObserver<T> subscribeOnObserver = new SubscribeOnObserver<>(downstream);
        // The downstream gets its disposable before scheduling, so it can cancel while the
        // subscribe task is still pending.
        downstream.onSubscribe(subscribeOnObserver);
        subscribeOnObserver.setDisposable(this.scheduler.scheduleDirect(new SubscribeTask(subscribeOnObserver)));
    }
}
