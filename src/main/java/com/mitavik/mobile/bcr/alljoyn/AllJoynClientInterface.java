/*
 * Declares the AllJoyn bus interface through which a remote peer refuses a transfer or pulls the
 * outgoing data in chunks of at most maxSize bytes.
 */
package com.mitavik.mobile.bcr.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "com.mitavik.bcr.dataTransmitter")
public interface AllJoynClientInterface {
    @BusMethod
    boolean reject(String reason) throws BusException;
    
    /**
     * @return zero size array if no more available
     */
    @BusMethod
    byte[] transmitData(String clientHostId, int maxSize) throws BusException;
}
