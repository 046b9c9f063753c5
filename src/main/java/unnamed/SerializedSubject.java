/*
 * Wraps a StreamSubject so that only one thread at a time delivers to it. An emitting flag,
 * changed under the object's lock, picks the delivering thread, and calls that arrive while it is
 * set are stored in an append-only queue instead. After delivering, the emitter calls drainQueue,
 * which repeatedly takes the queue and replays it into the downstream through test until none is
 * left, then clears emitting. The volatile terminated flag is read outside the lock as a fast path
 * and checked again inside before anything changes. Subscribers are passed straight to the
 * downstream subject.
 */
package unnamed;

/**
 * Serializes calls to the wrapped subject: calls that arrive while another one
 * is being delivered are queued and replayed afterwards.
 * */
@SuppressWarnings("all")
public final class SerializedSubject<T> extends StreamSubject<T>
        implements AppendOnlyList.Condition<Object> {

    public final StreamSubject<T> downstream;

    /**
     * Guarded by this; true while some thread is delivering or draining.
     */
    public boolean emitting;
    /**
     * Null while nothing is pending; created on demand with capacity hint 4.
     */
    public AppendOnlyList<Object> queue;
    public volatile boolean terminated;

    public SerializedSubject(final StreamSubject<T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(final StreamHandle observer) {

        // Set when the subject has already terminated, so the incoming handle is disposed instead
        // of forwarded.
        boolean b = false;

        if (!terminated) {
            synchronized (this) {
                if (!terminated) {
                    if (emitting) {
                        AppendOnlyList<Object> q = queue;
                        if (q == null) {
                            q = new AppendOnlyList<>(4);
                            queue = q;
                        }
                        q.add(Notifications.handle(observer));
                        // The queued handle is delivered later by the thread that is currently
                        // emitting, when it drains.
                        return;
                    }
                    emitting = true;
                } else {
                    b = true;
                }
            }
        } else {
            b = true;
        }

        if (b) {
            observer.dispose();
        } else {
            // Delivered outside the lock, then anything other threads queued in the meantime is
            // drained.
            downstream.onSubscribe(observer);
            drainQueue();
        }
    }

    @Override
    public void subscribeActual(final EventObserver<? super T> observer) {
        downstream.subscribe(observer);
    }


    @Override
    public void onComplete() {

        if (terminated) {
            return;
        }

        synchronized (this) {
            if (terminated) {
                return;
            }
            // Set before queueing, so every later call returns early even though the completion
            // may not have been delivered yet.
            terminated = true;
            if (emitting) {
                AppendOnlyList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyList<>(4);
                    queue = q;
                }
                q.add(Notifications.complete());
                return;
            }
            emitting = true;
        }
        downstream.onComplete();
    }

    @Override
    public void onError(final Throwable t) {

        if (terminated) {
            // Errors that arrive after termination go to GlobalErrorHandler instead of the
            // downstream.
            GlobalErrorHandler.onError(t);
            return;
        }

        boolean b = false;

        synchronized (this) {
            if (terminated) {
                // Another thread terminated between the unlocked check and acquiring the lock.
                b = true;
            } else {
                terminated = true;
                if (emitting) {
                    AppendOnlyList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyList<>(4);
                        queue = q;
                    }
                    // The error is stored with setFirst, unlike the other paths, which use add.
                    q.setFirst(Notifications.error(t));
                    return;
                }

                emitting = true;
            }
        }

        if (b) {
            GlobalErrorHandler.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onNext(final T value) {

        if (terminated) {
            return;
        }

        synchronized (this) {
            if (terminated) {
                return;
            }

            if (emitting) {
                AppendOnlyList<Object> q = queue;

                if (q == null) {
                    q = new AppendOnlyList<>(4);
                    queue = q;
                }

                Notifications.next(value);
                q.add(value);
                return;
            }

            emitting = true;
        }

        downstream.onNext(value);
        drainQueue();
    }

    public void drainQueue() {
        // Each pass takes the whole queue under the lock and replays it outside, so new calls can
        // queue during replay; the loop ends only when a pass finds no queue, and emitting is
        // cleared under that same lock so no entry is left behind.
        for (; ; ) {
            AppendOnlyList<Object> q;
            synchronized (this) {
                if (queue == null) {
                    emitting = false;
                    return;
                }
                q = queue;
                queue = null;
            }

            // Each stored entry goes through test, which dispatches it to the downstream.
            q.forEachWhile(this);
        }
    }

    @Override
    public boolean test(final Object o) {
        // Notifications.acceptFull turns a stored entry back into the matching downstream call.
        return Notifications.acceptFull(o, downstream);
    }

}
