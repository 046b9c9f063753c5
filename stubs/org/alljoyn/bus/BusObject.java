// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Marker for objects that BusAttachment.registerBusObject puts on the bus. The object also
 * implements the @BusInterface interfaces that peers call through a ProxyBusObject.
 */
public interface BusObject {
}
