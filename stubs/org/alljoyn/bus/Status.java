// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Result of bus calls. The app names OK, NONE, BUS_ERRORS and BUS_NO_SESSION; the other values are
 * the ones this in-process bus returns (their names are this stand-in's own).
 */
public enum Status {
    OK,
    NONE,
    FAIL,
    TIMEOUT,
    BUS_ERRORS,
    /** No such session, or the caller is not a member of it (also: no session port bound on join). */
    BUS_NO_SESSION,
    BUS_NOT_CONNECTED,
    BUS_ALREADY_CONNECTED,
    BUS_BAD_OBJ_PATH,
    BUS_OBJ_ALREADY_EXISTS,
    BUS_BAD_BUS_NAME,
    /** requestName: another attachment owns the name. */
    BUS_NAME_EXISTS,
    /** requestName: this attachment already owns the name. */
    BUS_NAME_ALREADY_OWNED,
    /** releaseName: this attachment does not own the name. */
    BUS_NAME_NOT_OWNED,
    BUS_ALREADY_ADVERTISING,
    BUS_NOT_ADVERTISING,
    BUS_ALREADY_DISCOVERING,
    BUS_NOT_DISCOVERING,
    BUS_SESSION_PORT_ALREADY_BOUND,
    BUS_BAD_SESSION_PORT,
    /** joinSession: nobody on the bus owns the name. */
    BUS_UNREACHABLE,
    /** joinSession: the host's acceptSessionJoiner returned false (or threw). */
    BUS_JOIN_REJECTED
}
