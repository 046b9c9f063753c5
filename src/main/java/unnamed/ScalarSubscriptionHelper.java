/*
 * Shortcuts subscribing to a mapped publisher when the source yields its single value
 * synchronously. A Callable source has its value mapped to a Publisher. If that publisher is also
 * Callable, its value reaches the subscriber through a ScalarSubscription; otherwise the
 * subscriber subscribes to it directly. Returns true when it handled the subscriber and false when
 * the source is not Callable.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ScalarSubscriptionHelper {

    public static <T, R> boolean trySubscribeScalar(Publisher<T> source, Subscriber<? super R> s, Function<? super T, ? extends Publisher<? extends R>> mapper) {
        // Only Callable sources are handled here; a false return tells the caller to subscribe the
        // normal way.
        if (source instanceof Callable) {
            Object obj;
            try {
                obj = ((Callable) source).call();
            } catch (Throwable th) {
                Exceptions.throwIfFatal(th);
                // Non-fatal errors from call reach the subscriber as an empty subscription
                // followed by onError, and still count as handled.
                EmptySubscription.error(th, s);
                return true;
            }
            // A null value means no item, so the subscriber completes without the mapper being
            // called.
            if (obj == null) {
                EmptySubscription.complete(s);
                return true;
            }
            Publisher publisher;
            try {
                Object apply = mapper.apply((T) obj);
                // A null publisher from the mapper makes this check throw, and the catch below
                // turns that into onError.
                ObjectHelper.requireNonNull(apply, "The mapper returned a null Publisher");
                publisher = (Publisher) apply;
            } catch (Throwable th22) {
                Exceptions.throwIfFatal(th22);
                EmptySubscription.error(th22, s);
                return true;
            }
            if (publisher instanceof Callable) {
                Object obj2;
                try {
                    obj2 = ((Callable) publisher).call();
                } catch (Throwable th2) {
                    Exceptions.throwIfFatal(th2);
                    EmptySubscription.error(th2, s);
                    return true;
                }
                // Same rule for the inner value: null completes the subscriber empty.
                if (obj2 == null) {
                    EmptySubscription.complete(s);
                    return true;
                }
                s.onSubscribe(new ScalarSubscription(s, obj2));
            } else {
                publisher.subscribe(s);
            }
            return true;
        }
        return false;
    }
}
