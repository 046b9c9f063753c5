/*
 * Closes a Closeable that may be null; when a prior error is given, a close failure is attached to
 * it as suppressed instead of replacing it.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {

    public static final void closeFinally(Closeable $receiver, Throwable cause) throws IOException {
        if ($receiver == null) return;

        if (cause == null) {
            $receiver.close();
        } else {
            try {
                $receiver.close();
            } catch (Throwable closeException) {
                ThrowableUtils.addSuppressed(cause, closeException);
            }
        }
    }

}
