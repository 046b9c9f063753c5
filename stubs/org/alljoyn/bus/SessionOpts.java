// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * Session options. The in-process bus keeps them and hands the joiner's copy to
 * acceptSessionJoiner; only isMultipoint (of the host's binding) changes behaviour. The constant
 * values are this stand-in's own.
 */
public class SessionOpts {
    public static final byte TRAFFIC_MESSAGES = 0x01;
    public static final byte PROXIMITY_ANY = (byte) 0xFF;

    public byte traffic;
    public boolean isMultipoint;
    public byte proximity;
    public short transports;

    /** Messages, point-to-point, any proximity, every transport. */
    public SessionOpts() {
        this(TRAFFIC_MESSAGES, false, PROXIMITY_ANY, (short) 0xFFFF);
    }

    public SessionOpts(byte traffic, boolean isMultipoint, byte proximity, short transports) {
        this.traffic = traffic;
        this.isMultipoint = isMultipoint;
        this.proximity = proximity;
        this.transports = transports;
    }

    SessionOpts copy() {
        return new SessionOpts(traffic, isMultipoint, proximity, transports);
    }

    @Override
    public String toString() {
        return String.format("SessionOpts{traffic=0x%02x, isMultipoint=%b, proximity=0x%02x, transports=0x%04x}",
                traffic & 0xFF, isMultipoint, proximity & 0xFF, transports & 0xFFFF);
    }
}
