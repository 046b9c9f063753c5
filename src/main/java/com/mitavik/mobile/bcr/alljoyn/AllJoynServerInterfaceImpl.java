/*
 * Implements the receiving side of the bus interface by forwarding each remote call to the
 * IncomingHandler given at construction. receiveData first stores the sender's device name and
 * size on the shared server bus handler, then asks the handler to show the request, so the data is
 * in place before the request appears. phoneNumber is only logged. Both methods return false.
 */
package com.mitavik.mobile.bcr.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.annotation.BusMethod;

import com.mitavik.mobile.bcr.log.Logger;

public class AllJoynServerInterfaceImpl implements AllJoynServerInterface, BusObject {
    private static final String TAG = "AllJoynServerInterfaceImpl";
    private final IncomingHandler _handler;

    public AllJoynServerInterfaceImpl(IncomingHandler handler) {
        _handler = handler;
    }

    @Override
    @BusMethod
    public boolean receiveData(String deviceName, int phoneNumber, int size) throws BusException {
        Logger.d(TAG, "sendRequest() " + deviceName + " " + phoneNumber);

        AllJoynContext.getInstance()._serverBusHandler.setIncomingData(deviceName, size);

        _handler.displayIncomingRequest(deviceName);

        return false;
    }

    @Override
    @BusMethod
    public boolean cancel(String deviceName) throws BusException {
        Logger.d(TAG, "cancel() " + deviceName);

        // The device name is ignored.
        _handler.cancelIncomingRequest();

        return false;
    }
}
