// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Events of one session, for one member. The joiner passes it to joinSession, the host sets it
 * with setSessionListener. Called on the member's bus thread.
 */
public class SessionListener {

    /** The other side left, or disconnected (point-to-point), or too few members remain. */
    public void sessionLost(int sessionId) {
    }

    /** Multipoint sessions only. */
    public void sessionMemberAdded(int sessionId, String uniqueName) {
    }

    /** Multipoint sessions only. */
    public void sessionMemberRemoved(int sessionId, String uniqueName) {
    }
}
