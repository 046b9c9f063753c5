/*
 * A list node that is also a function from Throwable to Unit; subclasses supply onError.
 */
package unnamed;

public abstract class ErrorHandler extends LinkedListNode implements Function1<Throwable, Unit> {
    public abstract void onError(Throwable cause);
}
