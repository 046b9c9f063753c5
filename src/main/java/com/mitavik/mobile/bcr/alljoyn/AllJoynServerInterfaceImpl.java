package com.mitavik.mobile.bcr.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.annotation.BusMethod;

import unnamed.AllJoynManager;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.ReceiverHandler;
import unnamed.ReceiverHandler$ReceiveTask;
import unnamed.ServerHandler;
import unnamed.ServerHandler$CancelTask;
import unnamed.ServerHandler$ReplyTask;

/**
 * Bus object the remote sender calls. Each call only queues work on handlers and returns at once.
 */
public class AllJoynServerInterfaceImpl implements AllJoynServerInterface, BusObject {
    private static final String TAG = "AllJoynServerInterfaceImpl";
    private final ServerHandler _handler;

    public AllJoynServerInterfaceImpl(ServerHandler handler) {
        _handler = handler;
    }

    @Override
    @BusMethod
    public boolean receiveData(String deviceName, int phoneNumber, int size) throws BusException {
        // phoneNumber is only logged; the receive task gets just the name and the size.
        Logger.d(TAG, "sendRequest() " + deviceName + " " + phoneNumber);

        AllJoynManager alljoynManager = AllJoynManager.getInstance();
        ReceiverHandler receiverHandler = alljoynManager.receiverHandler;
        receiverHandler.post(new ReceiverHandler$ReceiveTask(receiverHandler, deviceName, size));

        ServerHandler handler = _handler;
        handler.post(new ServerHandler$ReplyTask(handler, deviceName));

        // Always false. Acceptance is reported later by the reply task, not by this return value.
        return false;
    }

    @Override
    @BusMethod
    public boolean cancel(String deviceName) throws BusException {
        Logger.d(TAG, "cancel() " + deviceName);

        ServerHandler handler = _handler;
        // The device name is ignored; the cancel task gets only the handler.
        handler.post(new ServerHandler$CancelTask(handler));

        return false;
    }
}
