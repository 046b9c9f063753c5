/*
 * Declares subscribe, success and error callbacks plus a disposal check for an observer of one
 * value.
 */
package unnamed;

public interface ObserverCallbacks<T> {
    public boolean isDisposed();

    public boolean onErrorCallback(Throwable error);

    public void onSubscribe(Disposable disposable);

    public void onSuccess(T value);
}
