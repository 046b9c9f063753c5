/*
 * Runs the client side of an AllJoyn exchange on the looper passed to the constructor. Each public
 * action method posts its work to that looper, so the bus steps for one action run in order on one
 * thread. connect() builds a BusAttachment, registers the client bus object at "/bcrDataExchange"
 * and starts discovery. A bus listener feeds found and lost names into HostsStorage, which callers
 * read. joinSession() exports a contact to a temporary vCard, joins the chosen server's session
 * and calls receiveData on its proxy with the file size; outcomes go to the client observable in
 * AllJoynContext. _busAttachmentState gates connect and disconnect, _isConnected gates leaving a
 * session, and failed bus statuses are also sent to the outcoming handler.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.vcard.VCardHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;

public class ClientBusHandler extends Handler {

    /**
     * Set of discovered advertised names. Every method is synchronized, so listener callbacks and
     * readers on other threads all work on one consistent set.
     */
    public static class HostsStorage {

        private final Set<String> _hosts;

        public HostsStorage() {

            _hosts = new HashSet<String>();
        }

        public synchronized void addFoundHost(final String host) {

            Logger.v(TAG, "addFoundHost(): " + host);

            // Discovery uses the prefix "com.mitavik.bcr", which also matches this device's own
            // advertised name, so that name is dropped here.
            if (host.equals("com.mitavik.bcr.android._1." + AllJoynContext.getInstance().allJoynName)) {
                Logger.v(TAG, "addFoundHost() skipped own name");
            } else {
                // Evicting entries with the same device id first keeps only the newest name per
                // device; for example, adding "p.q.dev7.b" removes an earlier "p.q.dev7.a".
                removeOutofDateHosts(host);
                _hosts.add(host);
                Logger.e(TAG, getDeviceId(host));
            }
        }

        //all hosts with the same deviceId are removed
        private void removeOutofDateHosts(final String host) {

            String newDeviceId;

            newDeviceId = getDeviceId(host);

            // Iterate over a list of hosts
            Iterator<String> itr = _hosts.iterator();

            while(itr.hasNext()){

                String curHost;
                String curDeviceId;

                curHost = itr.next();
                curDeviceId = getDeviceId(curHost);

                // Names with fewer than two dots give a null id, so they neither evict nor get
                // evicted; itr.remove() is used because removing through the set while iterating
                // would throw ConcurrentModificationException.
                if (newDeviceId != null && curDeviceId != null && curDeviceId.equals(newDeviceId)) {
                    Logger.v(TAG, "out of date host removed");
                    itr.remove();
                }
            }
        }

        // The device id is the part between the last two dots of the host name
        private String getDeviceId(String host) {
            int spacePos1;
            int spacePos2;
            String deviceId = null;

            // Worked example: for "p.q.dev7.a" the last dot comes before "a", the last dot in
            // "p.q.dev7" comes before "dev7", and the result is "dev7".
            spacePos1 = host.lastIndexOf (".");
            if (spacePos1 != -1) {
                spacePos2 = host.substring(0, spacePos1).lastIndexOf(".");
                if (spacePos2 != -1) deviceId = host.substring(spacePos2 + 1, spacePos1);
            }
            return deviceId;
        }

        public synchronized void removeFoundHost(final String host) {

            Logger.v(TAG, "removeFoundHost(): " + host);
            _hosts.remove(host);
        }

        public synchronized List<String> getFoundHosts() {

            Logger.v(TAG, "getFoundHosts()");
            // Returns a snapshot, so callers can iterate without holding the lock and cannot
            // change the stored set.
            return new ArrayList<String>(_hosts);
        }

        public synchronized void clearHosts() {

            Logger.v(TAG, "clearHosts()");
            _hosts.clear();
        }

    }

    private static final String TAG = "ClientBusHandler";

    private final Context _context;
    private final OutcomingHandler _outcomingHandler;
    private final AllJoynClientInterfaceImpl _allJoynClientInterface;
    /**
     * Moves to CONNECTED only when doConnect fully succeeds and back to DISCONNECTED in
     * doDisconnect; both methods check it first, so repeated calls are ignored.
     */
    private ServerBusHandler.BusAttachmentState _busAttachmentState = ServerBusHandler.BusAttachmentState.DISCONNECTED;
    private BusAttachment _bus;
    private ProxyBusObject _proxyObj;
    /**
     * Meaningful only while _isConnected is true; it is set together with the flag after a
     * successful join.
     */
    private int _sessionId;
    private AllJoynServerInterface _allJoynServerInterface;
    private boolean _isConnected;
    /**
     * Public so callers can read discovered names; the bus listener created in busConnect writes
     * into it.
     */
    public final HostsStorage _hostStorage = new HostsStorage();

    public ClientBusHandler(Context context, Looper looper, OutcomingHandler outcomingHandler) {
        super(looper);
        _context = context;
        _outcomingHandler = outcomingHandler;
        _allJoynClientInterface = new AllJoynClientInterfaceImpl(_outcomingHandler);

        _isConnected = false;
    }

    public void connect() {
        post(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        });
    }

    private void doConnect() {
        // Connect is allowed only from DISCONNECTED, so a second connect() while connected does
        // nothing.
        if (_busAttachmentState != ServerBusHandler.BusAttachmentState.DISCONNECTED) {
            Logger.w(TAG, "already connected");
            return;
        }
        // Drops names left over from an earlier discovery before a new one starts.
        _hostStorage.clearHosts();

        // Each status starts as NONE, so a step runs only if the step before it returned OK, and
        // the cleanup below can tell which steps to undo.
        Status status = Status.NONE;
        Status statusInterface = Status.NONE;
        Status statusFind = Status.NONE;

        status = busConnect();

        if (status == Status.OK) {
            statusInterface = busRegisterInterface();
        }
        if (statusInterface == Status.OK) {
            statusFind = findAdvertisedName();
        }

        // On partial failure the steps are undone in reverse: the bus object is unregistered only
        // if registration succeeded, and the bus is disconnected only if connect succeeded. The
        // state stays DISCONNECTED, so connect() can be retried.
        if (statusInterface == Status.OK && statusFind == Status.OK) {
            _busAttachmentState = ServerBusHandler.BusAttachmentState.CONNECTED;
        } else {
            if (statusInterface == Status.OK) _bus.unregisterBusObject(_allJoynClientInterface);
            if (status == Status.OK) _bus.disconnect();
        }
    }

    private Status busConnect() {
        // Attempt to connect to the daemon.
        DaemonInit.PrepareDaemon(_context);
        // Any earlier attachment is released before it is replaced, including one kept after
        // doDisconnect or a failed connect.
        if (_bus != null) _bus.release();
        _bus = new BusAttachment(_context.getPackageName(), BusAttachment.RemoteMessage.Receive);
        // Found and lost names from discovery go straight into _hostStorage; addFoundHost filters
        // out this device's own name.
        _bus.registerBusListener(new BusListener() {

            @Override
            public void foundAdvertisedName(String name, short transport, String namePrefix) {
                Logger.v(TAG, "BusListener.foundAdvertisedName(): " + name + " " + namePrefix);
                _hostStorage.addFoundHost(name);
            }

            @Override
            public void lostAdvertisedName(String name, short transport, String namePrefix) {
                Logger.v(TAG, "BusListener.lostAdvertisedName(): " + name + " " + namePrefix);
                _hostStorage.removeFoundHost(name);
            }
        });

        Status status = _bus.connect();
        logStatus("BusAttachment.connect()", status);
        return status;
    }

    private Status busRegisterInterface() {
        // Register our interface.
        Status status = _bus.registerBusObject(_allJoynClientInterface, "/bcrDataExchange");
        logStatus("BusAttachment.registerBusObject()", status);
        return status;
    }

    private Status findAdvertisedName() {
        // Begin Discovery for the service
        Status status = _bus.findAdvertisedName("com.mitavik.bcr");
        logStatus("BusAttachment.findAdvertisedName()", status);
        return status;
    }

    public void joinSession(final String serverName, final String contactId) {
        post(new Runnable() {
            @Override
            public void run() {
                doJoinSession(serverName, contactId);
            }
        });
    }

    private void doJoinSession(String serverName, String contactId) {
        SessionOpts sessionOpts = new SessionOpts();
        Mutable.IntegerValue sessionId = new Mutable.IntegerValue();

        try {
            // The vCard is exported before joining, so an export failure reaches the catch block
            // without a session having been joined.
            int contentLength = prepareData(contactId);

        // Joins on the fixed session port 12345 with default SessionOpts; the joined session id is
        // returned through the Mutable holder.
        Status status = _bus.joinSession(serverName, (short) 12345, sessionId, sessionOpts, new SessionListener() {

                @Override
                public void sessionLost(int sessionId) {
                    Logger.i(TAG, String.format("MyBusListener.sessionLost(%d)", sessionId));
                    // _isConnected is true only for a joined session that has not been left
                    // locally. In that case, sessionStarted being false is reported as a completed
                    // post and true as an error. A loss seen without a joined session is reported
                    // as BUS_NO_SESSION.
                    if (_isConnected) {
                        _isConnected = false;
                        if (!_allJoynClientInterface.sessionStarted) AllJoynContext.getInstance()._clientObservable.notifyPosted(true);
                        else
                            AllJoynContext.getInstance()._clientObservable.notifyError(Status.BUS_ERRORS);
                    } else {
                        AllJoynContext.getInstance()._clientObservable.notifyError(Status.BUS_NO_SESSION);
                    }
                }

                @Override
                public void sessionMemberRemoved(int sessionId, String uniqueName) {
                    Logger.i(TAG, "sessionMemberRemoved: " + uniqueName);
                    super.sessionMemberRemoved(sessionId, uniqueName);
                }
            });
        logStatus("BusAttachment.joinSession() - sessionId: " + sessionId.value, status);

        // A failed join is only reported; nothing needs to be left because no session exists.
        if (status != Status.OK) {
            AllJoynContext.getInstance()._clientObservable.notifyError(status);
        } else {
            // The flags and session id are set before sendRequest, so a sessionLost callback that
            // arrives during the call sees the session as joined.
            _allJoynClientInterface.sessionStarted = true;
            _isConnected = true;
            _sessionId = sessionId.value;
            // The proxy is bound to this session id and exposes the server's interface at the same
            // object path the client registers.
            _proxyObj = _bus.getProxyBusObject(serverName, "/bcrDataExchange", sessionId.value, new Class<?>[]{AllJoynServerInterface.class});
            _allJoynServerInterface = _proxyObj.getInterface(AllJoynServerInterface.class);
            sendRequest(contentLength);
        }

        } catch (Exception e) {
            // Exceptions from the export or the bus calls are reported, then the session is left.
            // doLeaveSession is called directly because this already runs on the looper, and it
            // returns early when no session was joined.
            AllJoynContext.getInstance()._clientObservable.notifyException(e);
            // Ensure we leave the session.
            doLeaveSession();
        }
    }

    /**
     * Exports the contact to one fixed temporary file, overwriting it on each call, and returns
     * its length in bytes cast to int.
     */
    private int prepareData(String contactId) throws IOException {
        PathUtils.createBcrVCardFilesDir();
        File vcardFile = new File(PathUtils.getBcrVCardFilesPath(),
                "BcrVCardOutcoming.tmp");
        VCardHelper.export(vcardFile.getAbsolutePath(), contactId, true, false, false);

        return (int)vcardFile.length();
    }

    private void sendRequest(int contentLength) {
        try {
            // Sends this device's advertised name, the constant 1 and the byte count. A failure
            // here is reported but does not leave the session.
            _allJoynServerInterface.receiveData(
                    "com.mitavik.bcr.android._1." + AllJoynContext.getInstance().allJoynName, 1,
                    contentLength);

        } catch (Exception e) {
            Logger.e(TAG, "AllJoynServerInterface.sendRequest() failed", e);
            AllJoynContext.getInstance()._clientObservable.notifyException(e);
        }
    }

    public void leaveSession() {

        post(new Runnable() {
            @Override
            public void run() {
                doLeaveSession();
            }
        });
    }

    private void doLeaveSession() {

        // Prevents calling leaveSession with a stale or unset session id.
        if (!_isConnected) {
            Logger.w(TAG, "not in a session");
            return;
        }
        // The flag is cleared before leaving, so a sessionLost callback for this session takes the
        // BUS_NO_SESSION branch.
        _isConnected = false;

        Status status = _bus.leaveSession(_sessionId);
        logStatus("BusAttachment.leaveSession()", status);
    }

    public void cancelRequest() {
        post(new Runnable() {
            @Override
            public void run() {
                doCancelRequest();
            }
        });
    }

    /**
     * _allJoynServerInterface is null until a join succeeds, so a cancel before that does nothing;
     * bus failures here are only logged.
     */
    private void doCancelRequest() {
        Logger.v(TAG, "doCancelRequest");

        try {
            String senderName = "com.mitavik.bcr.android._1." + AllJoynContext.getInstance().allJoynName;
            if(_allJoynServerInterface != null)  _allJoynServerInterface.cancel(senderName);

        } catch (Exception e) {
            Logger.e(TAG, "AllJoynServerInterface.cancelRequest() failed", e);
        }
    }

    public void disconnect() {
        post(new Runnable() {

            @Override
            public void run() {
                doDisconnect();
            }
        });
    }

    private void doDisconnect() {
        // Teardown runs only from CONNECTED. It clears found names, leaves any active session,
        // unregisters the bus object and disconnects, and _bus is released later by the next
        // busConnect.
        if (_busAttachmentState != ServerBusHandler.BusAttachmentState.CONNECTED) {
            Logger.w(TAG, "already disconnected");
            return;
        }
        _hostStorage.clearHosts();
        if (_isConnected) {
            _isConnected = false;
            Status status = _bus.leaveSession(_sessionId);
            logStatus("BusAttachment.leaveSession()", status);
        }
        _bus.unregisterBusObject(_allJoynClientInterface);
        _bus.disconnect();

        _busAttachmentState = ServerBusHandler.BusAttachmentState.DISCONNECTED;
    }

    /**
     * OK is only logged. Any other status is also sent to the outcoming handler as a message with
     * code 3 carrying the text.
     */
    private void logStatus(String msg, Status status) {
        String log = String.format("%s: %s", msg, status);
        if (status == Status.OK) {
            Logger.i(TAG, log);
        } else {
            Message toastMsg = _outcomingHandler.obtainMessage(3, log);
            _outcomingHandler.sendMessage(toastMsg);
            Logger.e(TAG, log);
        }
    }

}
