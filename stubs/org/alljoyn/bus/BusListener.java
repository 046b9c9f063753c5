// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Bus-wide events of one BusAttachment. Called on that attachment's bus thread. Every method is a
 * no-op here, so callers override only what they need.
 */
public class BusListener {

    /**
     * A name starting with namePrefix (a prefix passed to findAdvertisedName) is advertised on the
     * bus, including names advertised before the search started.
     */
    public void foundAdvertisedName(String name, short transport, String namePrefix) {
    }

    /**
     * A name reported by foundAdvertisedName is no longer advertised (cancelAdvertiseName,
     * releaseName or disconnect of the advertiser).
     */
    public void lostAdvertisedName(String name, short transport, String namePrefix) {
    }

    /** This attachment is being disconnected from the bus. */
    public void busStopping() {
    }
}
