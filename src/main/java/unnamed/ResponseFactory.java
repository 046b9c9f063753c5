/*
 * Static parse entry point that takes a request line and headers and is declared to throw
 * IOException.
 */
package unnamed;

import java.io.IOException;

public final class ResponseFactory {
    public static WBa parse(cCa requestLine, _Ba headers) throws IOException {
        return null;
    }
}
