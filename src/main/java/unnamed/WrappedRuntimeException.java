/*
 * Unchecked exception carrying a message and a cause; a null message or cause makes the
 * constructor throw via Intrinsics once super has run.
 */
package unnamed;

public final class WrappedRuntimeException extends RuntimeException {

    public WrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
        if (message == null) {
            Intrinsics.throwParameterIsNullException("message");
            throw null;
        }
        if (cause == null) {
            Intrinsics.throwParameterIsNullException("cause");
            throw null;
        }
    }
}
