// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Host side of a bound session port. Called on the host attachment's bus thread.
 */
public class SessionPortListener {

    /**
     * Asked while the joiner waits in joinSession. Return true to let the joiner in. The default
     * refuses.
     *
     * @param joiner unique name of the joining attachment
     */
    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
        return false;
    }

    /** Called after an accepted join, with the new session id. */
    public void sessionJoined(short sessionPort, int id, String joiner) {
    }
}
