/*
 * Declares the AllJoyn bus interface, under the bus name in its annotation, with two remote
 * methods: a data-send request and a cancel.
 */
package com.mitavik.mobile.bcr.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "com.mitavik.bcr.dataReceiver")
public interface AllJoynServerInterface {

    @BusMethod
    public boolean receiveData(String deviceName, int phoneNumber, int size) throws BusException;

    @BusMethod
    public boolean cancel(String param) throws BusException;
}
