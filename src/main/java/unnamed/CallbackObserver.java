/*
 * Single-value observer that hands a success value or an error to one of two consumers. It keeps
 * the upstream disposable in its own atomic reference: onSubscribe stores it through
 * DisposableHelper.setOnce, and either terminal callback marks the reference DISPOSED before
 * calling its consumer.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CallbackObserver<T>
        extends AtomicReference<Disposable>
        implements SingleObserver<T>,
        Disposable,
        CallbackMarker {
    public static final long serialVersionUID = -7012088219455310787L;
    public final Consumer<? super T> onSuccessConsumer;
    public final Consumer<? super Throwable> onErrorConsumer;

    public CallbackObserver(Consumer<? super T> onSuccessConsumer, Consumer<? super Throwable> onErrorConsumer) {
        this.onSuccessConsumer = onSuccessConsumer;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    public void onError(Throwable throwable) {
        // Marking DISPOSED first makes isDisposed report true from inside the consumer and
        // afterwards.
        this.lazySet(DisposableHelper.DISPOSED);
        try {
            this.onErrorConsumer.accept(throwable);
            return;
        }
        catch (Throwable throwable2) {
            // Fatal errors are rethrown by throwIfFatal; any other failure of the error consumer
            // is reported to RxJavaPlugins together with the original error in a
            // CompositeException.
            Exceptions.throwIfFatal(throwable2);
            RxJavaPlugins.onError(new CompositeException(throwable, throwable2));
            return;
        }
    }

    @Override
    public boolean isDisposed() {
        if (this.get() == DisposableHelper.DISPOSED) {
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public void onSuccess(T t) {
        this.lazySet(DisposableHelper.DISPOSED);
        try {
            this.onSuccessConsumer.accept(t);
            return;
        }
        catch (Throwable throwable) {
            // A throwing success consumer has its error sent to RxJavaPlugins, after fatal ones
            // are rethrown; it is not passed to onErrorConsumer.
            Exceptions.throwIfFatal(throwable);
            RxJavaPlugins.onError(throwable);
            return;
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        DisposableHelper.setOnce(this, disposable);
    }
}
