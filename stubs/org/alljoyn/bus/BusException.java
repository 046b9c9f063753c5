// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Checked exception of bus method calls: thrown by a ProxyBusObject call when the session is lost,
 * the peer or the object is gone, or the remote method failed; also thrown by bus objects
 * themselves.
 */
public class BusException extends Exception {
    private static final long serialVersionUID = 1L;

    public BusException() {
        super();
    }

    public BusException(String message) {
        super(message);
    }

    public BusException(String message, Throwable cause) {
        super(message, cause);
    }
}
