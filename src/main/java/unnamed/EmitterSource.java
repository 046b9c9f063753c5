/*
 * Callback that receives a ValueEmitter when subscribed to, and may throw any exception.
 */
package unnamed;

public interface EmitterSource<T> {
    void subscribe(ValueEmitter<T> emitter) throws Exception;
}
