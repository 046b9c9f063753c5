/*
 * Unchecked exception for a message lacking required fields. The constructor ignores its message
 * argument and leaves missingFields null. It can be turned into a ParseException carrying the same
 * text.
 */
package unnamed;

import java.util.List;

public class MissingFieldsException extends RuntimeException {

    public static final long serialVersionUID = -7466929953374883507L;

    public MissingFieldsException(MessageLite message) {
        super("Message was missing required fields.  " +
                "(Lite runtime could not determine which fields were missing).");
        missingFields = null;
    }

    public final List<String> missingFields;

    public ParseException toInvalidProtocolBufferException() {
        return new ParseException(getMessage());
    }
}
