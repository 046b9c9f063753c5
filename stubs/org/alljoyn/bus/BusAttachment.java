// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One "device" on the in-process bus. Every BusAttachment of the JVM that is connected sees the
 * names the others advertise, can join their sessions and call their bus objects.
 *
 * <p>Listener callbacks (BusListener, SessionPortListener, SessionListener) run on this
 * attachment's own bus thread, one at a time and in the order the events happened. Calls through a
 * ProxyBusObject run synchronously on the calling thread, in the host's object. joinSession blocks
 * until the host's acceptSessionJoiner has answered on the host's bus thread.
 *
 * <p>See InProcessBus for the test hooks (awaitIdle, reset).
 */
public class BusAttachment {

    /** Whether the attachment accepts messages from other devices. Kept, not used. */
    public enum RemoteMessage {
        Ignore, Receive
    }

    final String applicationName;
    final RemoteMessage remoteMessagePolicy;
    final int number;

    // Fields below are guarded by InProcessBus.LOCK.
    boolean connected;
    String uniqueName = "";
    final Map<String, BusObject> objects = new LinkedHashMap<String, BusObject>();
    final Map<Short, InProcessBus.PortBinding> ports = new HashMap<Short, InProcessBus.PortBinding>();
    final Set<String> ownedNames = new LinkedHashSet<String>();
    /** name advertised by this attachment -> transports it was advertised on. */
    final Map<String, Short> advertisedNames = new LinkedHashMap<String, Short>();
    final Set<String> findPrefixes = new LinkedHashSet<String>();
    final Map<Integer, SessionListener> sessionListeners = new HashMap<Integer, SessionListener>();
    /** Sessions that ended for this member whose sessionLost has not been delivered yet. */
    final Set<Integer> endedSessions = new HashSet<Integer>();

    final List<BusListener> busListeners = new CopyOnWriteArrayList<BusListener>();
    /** The bus thread: at most one thread, which ends when idle and comes back on demand. */
    final ThreadPoolExecutor executor;

    public BusAttachment(String applicationName, RemoteMessage policy) {
        this.applicationName = applicationName;
        this.remoteMessagePolicy = policy;
        this.number = InProcessBus.nextAttachmentNumber();
        final String threadName = "AllJoynBus-" + number + "-" + applicationName;
        this.executor = new ThreadPoolExecutor(0, 1, 2, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, threadName);
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public void registerBusListener(BusListener listener) {
        if (listener != null) {
            busListeners.add(listener);
        }
    }

    public void unregisterBusListener(BusListener listener) {
        busListeners.remove(listener);
    }

    /** Joins the bus and gets a new unique name. BUS_ALREADY_CONNECTED if already connected. */
    public Status connect() {
        return InProcessBus.connect(this);
    }

    /**
     * Leaves every session (peers get sessionLost or sessionMemberRemoved), cancels every
     * advertisement (finders get lostAdvertisedName), releases names, stops discovery, unbinds
     * ports, then calls busStopping on this attachment's listeners. Registered objects stay
     * registered but cannot be reached until connect() again. No-op when not connected.
     */
    public void disconnect() {
        InProcessBus.disconnect(this);
    }

    /** Disconnects (see disconnect()) and drops the listeners and objects; the attachment is done. */
    public void release() {
        disconnect();
        busListeners.clear();
        synchronized (InProcessBus.LOCK) {
            objects.clear();
        }
    }

    public boolean isConnected() {
        synchronized (InProcessBus.LOCK) {
            return connected;
        }
    }

    /** ":bus&lt;n&gt;.&lt;m&gt;" while connected, "" otherwise. */
    public String getUniqueName() {
        synchronized (InProcessBus.LOCK) {
            return uniqueName;
        }
    }

    /** Works connected or not. BUS_BAD_OBJ_PATH, BUS_OBJ_ALREADY_EXISTS (path taken) or OK. */
    public Status registerBusObject(BusObject busObject, String objPath) {
        return InProcessBus.registerBusObject(this, busObject, objPath);
    }

    /** Removes the object from every path it was registered under. */
    public void unregisterBusObject(BusObject busObject) {
        InProcessBus.unregisterBusObject(this, busObject);
    }

    /** A port value of 0 picks a free port and writes it back. */
    public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
        return InProcessBus.bindSessionPort(this, sessionPort, opts, listener);
    }

    /** Existing sessions on the port stay. */
    public Status unbindSessionPort(short sessionPort) {
        return InProcessBus.unbindSessionPort(this, sessionPort);
    }

    /** Well-known names are unique on the whole in-process bus. Flags are ignored. */
    public Status requestName(String name, int flags) {
        return InProcessBus.requestName(this, name, flags);
    }

    /** Also cancels this attachment's advertisement of the name. */
    public Status releaseName(String name) {
        return InProcessBus.releaseName(this, name);
    }

    public Status advertiseName(String name, short transports) {
        return InProcessBus.advertiseName(this, name, transports);
    }

    public Status cancelAdvertiseName(String name, short transports) {
        return InProcessBus.cancelAdvertiseName(this, name);
    }

    public Status findAdvertisedName(String namePrefix) {
        return InProcessBus.findAdvertisedName(this, namePrefix);
    }

    public Status cancelFindAdvertisedName(String namePrefix) {
        return InProcessBus.cancelFindAdvertisedName(this, namePrefix);
    }

    /**
     * Joins the session bound at sessionPort by the attachment owning sessionHost (a well-known or
     * unique name). Blocks until the host's acceptSessionJoiner answered; on OK sessionId.value
     * holds the new id and the host gets sessionJoined on its bus thread.
     */
    public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
                              SessionOpts opts, SessionListener listener) {
        return InProcessBus.joinSession(this, sessionHost, sessionPort, sessionId, opts, listener);
    }

    /** The other members get sessionLost (or sessionMemberRemoved); this side gets nothing. */
    public Status leaveSession(int sessionId) {
        return InProcessBus.leaveSession(this, sessionId);
    }

    /**
     * Sets this member's listener for the session. Also accepted for a session that has just ended
     * and whose sessionLost is still queued, so a host that sets the listener in sessionJoined never
     * misses sessionLost.
     */
    public Status setSessionListener(int sessionId, SessionListener listener) {
        return InProcessBus.setSessionListener(this, sessionId, listener);
    }

    /**
     * A proxy to the object at objPath on the attachment owning busName, reached through sessionId
     * (0: no session). Nothing is checked until a method is called.
     */
    public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
        return new ProxyBusObject(this, busName, objPath, sessionId, busInterfaces);
    }

    @Override
    public String toString() {
        return "BusAttachment{" + applicationName + ", #" + number + ", " + getUniqueName() + "}";
    }
}
