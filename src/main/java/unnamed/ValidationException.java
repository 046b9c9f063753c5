/*
 * Checked exception that callers must catch or declare, optionally with a message.
 */
package unnamed;

public class ValidationException extends Exception {

    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }

}
