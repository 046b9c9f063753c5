/*
 * Unchecked exception built from a message and a cause; both go to txa.byte_ after the superclass
 * constructor has stored them.
 */
package unnamed;

public final class WrappedRuntimeException2 extends RuntimeException {

    public WrappedRuntimeException2(
            String message,
            Throwable throwable
    ) {
        super(message, throwable);
        txa.byte_(message, "message");
        txa.byte_(throwable, "cause");
    }
}
