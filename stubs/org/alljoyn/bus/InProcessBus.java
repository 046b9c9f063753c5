// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

/**
 * The shared state of the in-process bus (names, advertisements, sessions) and its test hooks.
 * Not part of the AllJoyn API the app uses; tests may call {@link #awaitIdle(long)} to wait until
 * every queued listener callback has run, and {@link #reset()} to start from an empty bus.
 *
 * <p>All state is guarded by one lock. No listener or bus object is called while it is held:
 * callbacks are queued to the attachments' bus threads, proxy calls run after the lookup.
 */
public final class InProcessBus {

    static final Object LOCK = new Object();

    /** How long joinSession waits for the host's acceptSessionJoiner. */
    static final long ACCEPT_TIMEOUT_MILLIS = 30000;

    private static final Map<String, BusAttachment> BY_UNIQUE_NAME = new HashMap<String, BusAttachment>();
    private static final Map<String, BusAttachment> NAME_OWNERS = new HashMap<String, BusAttachment>();
    private static final Map<Integer, Session> SESSIONS = new HashMap<Integer, Session>();
    /** Connected attachments, in the order they connected. */
    private static final List<BusAttachment> CONNECTED = new ArrayList<BusAttachment>();

    private static int nextAttachmentNumber = 1;
    private static int nextSessionId = 1001;
    private static int nextConnectionNumber = 1;
    private static int nextFreePort = 20000;

    private static final Object IDLE = new Object();
    private static int pendingCallbacks;

    private static final ThreadLocal<BusAttachment> CURRENT_BUS_THREAD = new ThreadLocal<BusAttachment>();

    private InProcessBus() {
    }

    static final class PortBinding {
        final short port;
        final SessionOpts opts;
        final SessionPortListener listener;

        PortBinding(short port, SessionOpts opts, SessionPortListener listener) {
            this.port = port;
            this.opts = opts;
            this.listener = listener;
        }
    }

    static final class Session {
        final int id;
        final BusAttachment host;
        final PortBinding binding;
        final boolean multipoint;
        final Set<BusAttachment> members = new LinkedHashSet<BusAttachment>();

        Session(int id, BusAttachment host, PortBinding binding) {
            this.id = id;
            this.host = host;
            this.binding = binding;
            this.multipoint = binding.opts.isMultipoint;
        }
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Waits until no listener callback is queued or running on any bus thread. Must not be called
     * from a bus thread (it would wait for itself).
     *
     * @return false if the timeout passed first
     */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (IDLE) {
            while (pendingCallbacks > 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                IDLE.wait(left);
            }
            return true;
        }
    }

    /** Disconnects every connected attachment (with the usual callbacks). */
    public static void reset() {
        List<BusAttachment> all;
        synchronized (LOCK) {
            all = new ArrayList<BusAttachment>(CONNECTED);
        }
        for (BusAttachment bus : all) {
            disconnect(bus);
        }
    }

    /** Unique names of the connected attachments, for diagnostics. */
    public static List<String> connectedUniqueNames() {
        synchronized (LOCK) {
            List<String> names = new ArrayList<String>();
            for (BusAttachment bus : CONNECTED) {
                names.add(bus.uniqueName);
            }
            return names;
        }
    }

    // ------------------------------------------------------------------ bus threads

    static int nextAttachmentNumber() {
        synchronized (LOCK) {
            return nextAttachmentNumber++;
        }
    }

    /** Queues a callback on the attachment's bus thread. */
    static void post(final BusAttachment bus, final Runnable callback) {
        synchronized (IDLE) {
            pendingCallbacks++;
        }
        Runnable wrapped = new Runnable() {
            @Override
            public void run() {
                CURRENT_BUS_THREAD.set(bus);
                try {
                    callback.run();
                } catch (Throwable t) {
                    System.err.println("AllJoyn in-process bus: callback on " + bus + " threw");
                    t.printStackTrace();
                } finally {
                    CURRENT_BUS_THREAD.remove();
                    synchronized (IDLE) {
                        pendingCallbacks--;
                        IDLE.notifyAll();
                    }
                }
            }
        };
        try {
            bus.executor.execute(wrapped);
        } catch (RuntimeException e) {
            synchronized (IDLE) {
                pendingCallbacks--;
                IDLE.notifyAll();
            }
            throw e;
        }
    }

    private static void postFound(final BusAttachment finder, final String name, final short transport, final String prefix) {
        post(finder, new Runnable() {
            @Override
            public void run() {
                for (BusListener l : finder.busListeners) {
                    l.foundAdvertisedName(name, transport, prefix);
                }
            }
        });
    }

    private static void postLost(final BusAttachment finder, final String name, final short transport, final String prefix) {
        post(finder, new Runnable() {
            @Override
            public void run() {
                for (BusListener l : finder.busListeners) {
                    l.lostAdvertisedName(name, transport, prefix);
                }
            }
        });
    }

    /** The listener is looked up when the callback runs, so one set meanwhile is used. */
    private static void postSessionLost(final BusAttachment member, final int sessionId) {
        member.endedSessions.add(sessionId);
        post(member, new Runnable() {
            @Override
            public void run() {
                SessionListener l;
                synchronized (LOCK) {
                    member.endedSessions.remove(sessionId);
                    l = member.sessionListeners.remove(sessionId);
                }
                if (l != null) {
                    l.sessionLost(sessionId);
                }
            }
        });
    }

    private static void postMemberChange(final BusAttachment member, final int sessionId, final String who, final boolean added) {
        post(member, new Runnable() {
            @Override
            public void run() {
                SessionListener l;
                synchronized (LOCK) {
                    l = member.sessionListeners.get(sessionId);
                }
                if (l != null) {
                    if (added) {
                        l.sessionMemberAdded(sessionId, who);
                    } else {
                        l.sessionMemberRemoved(sessionId, who);
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ connection

    static Status connect(BusAttachment bus) {
        synchronized (LOCK) {
            if (bus.connected) {
                return Status.BUS_ALREADY_CONNECTED;
            }
            bus.connected = true;
            bus.uniqueName = ":bus" + bus.number + "." + (nextConnectionNumber++);
            BY_UNIQUE_NAME.put(bus.uniqueName, bus);
            CONNECTED.add(bus);
            return Status.OK;
        }
    }

    static void disconnect(final BusAttachment bus) {
        synchronized (LOCK) {
            if (!bus.connected) {
                return;
            }
            bus.findPrefixes.clear();
            for (Session s : new ArrayList<Session>(SESSIONS.values())) {
                if (s.members.contains(bus)) {
                    leaveLocked(bus, s);
                }
            }
            for (String name : new ArrayList<String>(bus.advertisedNames.keySet())) {
                cancelAdvertiseLocked(bus, name);
            }
            for (String name : bus.ownedNames) {
                NAME_OWNERS.remove(name);
            }
            bus.ownedNames.clear();
            bus.ports.clear();
            BY_UNIQUE_NAME.remove(bus.uniqueName);
            CONNECTED.remove(bus);
            bus.connected = false;
            bus.uniqueName = "";
            post(bus, new Runnable() {
                @Override
                public void run() {
                    for (BusListener l : bus.busListeners) {
                        l.busStopping();
                    }
                }
            });
        }
    }

    /** The attachment owning a well-known name, or having a unique name; null if none. */
    private static BusAttachment resolveLocked(String name) {
        if (name == null) {
            return null;
        }
        return name.startsWith(":") ? BY_UNIQUE_NAME.get(name) : NAME_OWNERS.get(name);
    }

    // ------------------------------------------------------------------ objects

    static Status registerBusObject(BusAttachment bus, BusObject object, String path) {
        if (object == null) {
            return Status.FAIL;
        }
        if (!isValidPath(path)) {
            return Status.BUS_BAD_OBJ_PATH;
        }
        synchronized (LOCK) {
            if (bus.objects.containsKey(path)) {
                return Status.BUS_OBJ_ALREADY_EXISTS;
            }
            bus.objects.put(path, object);
            return Status.OK;
        }
    }

    /**
     * Only the leading slash, trailing slash and empty elements are checked here, whereas D-Bus
     * object paths, which AllJoyn follows, also allow only ASCII letters, digits and underscore in
     * each element, so a path such as "/my-obj" is accepted by this stub but rejected by the real
     * bus.
     */
    private static boolean isValidPath(String path) {
        if (path == null || !path.startsWith("/")) {
            return false;
        }
        if (path.length() == 1) {
            return true;
        }
        return !path.endsWith("/") && !path.contains("//");
    }

    static void unregisterBusObject(BusAttachment bus, BusObject object) {
        synchronized (LOCK) {
            Iterator<Map.Entry<String, BusObject>> it = bus.objects.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue() == object) {
                    it.remove();
                }
            }
        }
    }

    // ------------------------------------------------------------------ ports and names

    static Status bindSessionPort(BusAttachment bus, Mutable.ShortValue port, SessionOpts opts, SessionPortListener listener) {
        if (port == null || listener == null) {
            return Status.FAIL;
        }
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            short value = port.value;
            if (value == 0) {
                do {
                    value = (short) nextFreePort++;
                    if (nextFreePort > 30000) {
                        nextFreePort = 20000;
                    }
                } while (bus.ports.containsKey(value));
            } else if (bus.ports.containsKey(value)) {
                return Status.BUS_SESSION_PORT_ALREADY_BOUND;
            }
            SessionOpts kept = opts == null ? new SessionOpts() : opts.copy();
            bus.ports.put(value, new PortBinding(value, kept, listener));
            port.value = value;
            return Status.OK;
        }
    }

    static Status unbindSessionPort(BusAttachment bus, short port) {
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            return bus.ports.remove(port) != null ? Status.OK : Status.BUS_BAD_SESSION_PORT;
        }
    }

    /**
     * The flags argument is ignored: a taken name always gives BUS_NAME_EXISTS. AllJoyn, like
     * D-Bus, acts on its request-name flags, such as allowing an owner to be replaced or not
     * queueing for the name.
     */
    static Status requestName(BusAttachment bus, String name, int flags) {
        // Only null, empty and leading-colon names are refused here, whereas D-Bus well-known
        // names, which AllJoyn follows, must also have at least two dot-separated elements, so a
        // name like "Chat" passes in this stub but not on the real bus.
        if (name == null || name.isEmpty() || name.startsWith(":")) {
            return Status.BUS_BAD_BUS_NAME;
        }
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            BusAttachment owner = NAME_OWNERS.get(name);
            if (owner == bus) {
                return Status.BUS_NAME_ALREADY_OWNED;
            }
            if (owner != null) {
                return Status.BUS_NAME_EXISTS;
            }
            NAME_OWNERS.put(name, bus);
            bus.ownedNames.add(name);
            return Status.OK;
        }
    }

    static Status releaseName(BusAttachment bus, String name) {
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            if (!bus.ownedNames.remove(name)) {
                return Status.BUS_NAME_NOT_OWNED;
            }
            NAME_OWNERS.remove(name);
            if (bus.advertisedNames.containsKey(name)) {
                cancelAdvertiseLocked(bus, name);
            }
            return Status.OK;
        }
    }

    // ------------------------------------------------------------------ discovery

    /** Transports of the first connected advertiser of the name, or null if nobody advertises it. */
    private static Short advertisedTransportsLocked(String name) {
        for (BusAttachment bus : CONNECTED) {
            Short t = bus.advertisedNames.get(name);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static Status advertiseName(BusAttachment bus, String name, short transports) {
        if (name == null || name.isEmpty()) {
            return Status.BUS_BAD_BUS_NAME;
        }
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            if (bus.advertisedNames.containsKey(name)) {
                return Status.BUS_ALREADY_ADVERTISING;
            }
            boolean wasAdvertised = advertisedTransportsLocked(name) != null;
            bus.advertisedNames.put(name, transports);
            if (!wasAdvertised) {
                for (BusAttachment finder : CONNECTED) {
                    for (String prefix : finder.findPrefixes) {
                        if (name.startsWith(prefix)) {
                            postFound(finder, name, transports, prefix);
                        }
                    }
                }
            }
            return Status.OK;
        }
    }

    /**
     * No transports argument reaches this method, so cancelling removes the advertisement on every
     * transport at once, whereas AllJoyn cancels only on the transports passed to
     * cancelAdvertiseName.
     */
    static Status cancelAdvertiseName(BusAttachment bus, String name) {
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            if (!bus.advertisedNames.containsKey(name)) {
                return Status.BUS_NOT_ADVERTISING;
            }
            cancelAdvertiseLocked(bus, name);
            return Status.OK;
        }
    }

    private static void cancelAdvertiseLocked(BusAttachment bus, String name) {
        Short transports = bus.advertisedNames.remove(name);
        if (transports == null || advertisedTransportsLocked(name) != null) {
            return;
        }
        for (BusAttachment finder : CONNECTED) {
            for (String prefix : finder.findPrefixes) {
                if (name.startsWith(prefix)) {
                    postLost(finder, name, transports, prefix);
                }
            }
        }
    }

    static Status findAdvertisedName(BusAttachment bus, String prefix) {
        if (prefix == null) {
            return Status.FAIL;
        }
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            if (!bus.findPrefixes.add(prefix)) {
                return Status.BUS_ALREADY_DISCOVERING;
            }
            Set<String> reported = new LinkedHashSet<String>();
            for (BusAttachment advertiser : CONNECTED) {
                for (Map.Entry<String, Short> e : advertiser.advertisedNames.entrySet()) {
                    String name = e.getKey();
                    if (name.startsWith(prefix) && reported.add(name)) {
                        postFound(bus, name, e.getValue(), prefix);
                    }
                }
            }
            return Status.OK;
        }
    }

    static Status cancelFindAdvertisedName(BusAttachment bus, String prefix) {
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            return bus.findPrefixes.remove(prefix) ? Status.OK : Status.BUS_NOT_DISCOVERING;
        }
    }

    // ------------------------------------------------------------------ sessions

    static Status joinSession(final BusAttachment joiner, String hostName, final short port,
                              Mutable.IntegerValue sessionId, SessionOpts opts, SessionListener listener) {
        final BusAttachment host;
        final PortBinding binding;
        final String joinerName;
        synchronized (LOCK) {
            if (!joiner.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            host = resolveLocked(hostName);
            if (host == null) {
                return Status.BUS_UNREACHABLE;
            }
            binding = host.ports.get(port);
            if (binding == null) {
                return Status.BUS_NO_SESSION;
            }
            joinerName = joiner.uniqueName;
        }

        final SessionOpts joinerOpts = opts == null ? new SessionOpts() : opts.copy();
        Boolean accepted;
        try {
            accepted = callOnBusThread(host, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return binding.listener.acceptSessionJoiner(port, joinerName, joinerOpts);
                }
            });
        } catch (TimeoutException e) {
            return Status.TIMEOUT;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Status.FAIL;
        } catch (Exception e) {
            System.err.println("AllJoyn in-process bus: acceptSessionJoiner threw");
            e.printStackTrace();
            accepted = Boolean.FALSE;
        }
        if (accepted == null || !accepted) {
            return Status.BUS_JOIN_REJECTED;
        }

        final int id;
        synchronized (LOCK) {
            if (!joiner.connected || !joinerName.equals(joiner.uniqueName)) {
                return Status.BUS_NOT_CONNECTED;
            }
            if (!host.connected || host.ports.get(port) != binding) {
                return Status.BUS_UNREACHABLE;
            }
            Session session = null;
            if (binding.opts.isMultipoint) {
                for (Session s : SESSIONS.values()) {
                    if (s.binding == binding && s.members.contains(host)) {
                        session = s;
                        break;
                    }
                }
            }
            if (session == null) {
                session = new Session(nextSessionId++, host, binding);
                session.members.add(host);
                SESSIONS.put(session.id, session);
            }
            id = session.id;
            List<BusAttachment> existing = new ArrayList<BusAttachment>(session.members);
            session.members.add(joiner);
            joiner.endedSessions.remove(id);
            if (listener != null) {
                joiner.sessionListeners.put(id, listener);
            }
            final PortBinding b = binding;
            post(host, new Runnable() {
                @Override
                public void run() {
                    b.listener.sessionJoined(port, id, joinerName);
                }
            });
            if (session.multipoint) {
                for (BusAttachment m : existing) {
                    if (m != joiner) {
                        postMemberChange(m, id, joinerName, true);
                        postMemberChange(joiner, id, m.uniqueName, true);
                    }
                }
            }
        }
        if (sessionId != null) {
            sessionId.value = id;
        }
        return Status.OK;
    }

    /** Runs the callable on the attachment's bus thread and waits; inline if already on it. */
    private static <T> T callOnBusThread(BusAttachment bus, Callable<T> callable) throws Exception {
        if (CURRENT_BUS_THREAD.get() == bus) {
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<T>(callable);
        post(bus, task);
        try {
            return task.get(ACCEPT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        } catch (TimeoutException e) {
            task.cancel(false);
            throw e;
        }
    }

    static Status leaveSession(BusAttachment bus, int sessionId) {
        synchronized (LOCK) {
            if (!bus.connected) {
                return Status.BUS_NOT_CONNECTED;
            }
            Session s = SESSIONS.get(sessionId);
            if (s == null || !s.members.contains(bus)) {
                return Status.BUS_NO_SESSION;
            }
            leaveLocked(bus, s);
            return Status.OK;
        }
    }

    /**
     * Removes the member. The session ends when fewer than two members remain (always, for a
     * point-to-point session); the remaining members then get sessionLost, otherwise
     * sessionMemberRemoved.
     */
    private static void leaveLocked(BusAttachment bus, Session s) {
        s.members.remove(bus);
        bus.sessionListeners.remove(s.id);
        String leaver = bus.uniqueName;
        if (s.members.size() < 2) {
            SESSIONS.remove(s.id);
            for (BusAttachment m : s.members) {
                postSessionLost(m, s.id);
            }
            s.members.clear();
        } else {
            for (BusAttachment m : s.members) {
                postMemberChange(m, s.id, leaver, false);
            }
        }
    }

    static Status setSessionListener(BusAttachment bus, int sessionId, SessionListener listener) {
        synchronized (LOCK) {
            Session s = SESSIONS.get(sessionId);
            boolean member = s != null && s.members.contains(bus);
            if (!member && !bus.endedSessions.contains(sessionId)) {
                return Status.BUS_NO_SESSION;
            }
            if (listener == null) {
                bus.sessionListeners.remove(sessionId);
            } else {
                bus.sessionListeners.put(sessionId, listener);
            }
            return Status.OK;
        }
    }

    // ------------------------------------------------------------------ method calls

    static Object invoke(BusAttachment caller, String busName, String path, int sessionId,
                         Method method, Object[] args) throws BusException {
        if (method.getAnnotation(BusMethod.class) == null) {
            throw new BusException(method.getDeclaringClass().getName() + "." + method.getName()
                    + " is not a @BusMethod");
        }
        BusObject target;
        synchronized (LOCK) {
            if (!caller.connected) {
                throw new BusException(Status.BUS_NOT_CONNECTED + ": the calling BusAttachment is not connected");
            }
            BusAttachment peer = resolveLocked(busName);
            if (sessionId != 0) {
                Session s = SESSIONS.get(sessionId);
                if (s == null || !s.members.contains(caller)) {
                    throw new BusException(Status.BUS_NO_SESSION + ": session " + sessionId + " is lost");
                }
                if (peer == null || !s.members.contains(peer)) {
                    throw new BusException(Status.BUS_NO_SESSION + ": " + busName + " is not in session " + sessionId);
                }
            } else if (peer == null) {
                throw new BusException(Status.BUS_UNREACHABLE + ": no connected BusAttachment owns " + busName);
            }
            target = peer.objects.get(path);
            if (target == null) {
                throw new BusException("no bus object at " + path + " on " + busName);
            }
        }

        // The target method runs synchronously on the caller's own thread, with no reply timeout,
        // whereas AllJoyn delivers the call as a message and runs the handler on the receiving
        // attachment's dispatch threads, so a handler that blocks or calls back into the caller
        // behaves differently here.
        Method impl = findImplementation(target, method);
        Object[] copied = copyArgs(args);
        try {
            return copyValue(impl.invoke(target, copied));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof BusException) {
                throw (BusException) cause;
            }
            throw new BusException("remote " + method.getName() + " failed: " + cause, cause);
        } catch (IllegalAccessException e) {
            throw new BusException("cannot call " + method.getName() + " on " + target.getClass().getName(), e);
        }
    }

    /**
     * The method itself when the object implements the proxy's interface; otherwise the method of
     * the same name and parameters in an interface of the object with the same @BusInterface name.
     */
    private static Method findImplementation(Object target, Method method) throws BusException {
        Class<?> intf = method.getDeclaringClass();
        Method found = null;
        if (intf.isInstance(target)) {
            found = method;
        } else {
            String busName = interfaceName(intf);
            for (Class<?> c = target.getClass(); c != null && found == null; c = c.getSuperclass()) {
                for (Class<?> other : c.getInterfaces()) {
                    if (busName.equals(interfaceName(other))) {
                        try {
                            found = other.getMethod(method.getName(), method.getParameterTypes());
                            break;
                        } catch (NoSuchMethodException ignored) {
                            // look further
                        }
                    }
                }
            }
        }
        if (found == null) {
            throw new BusException("object " + target.getClass().getName() + " has no "
                    + interfaceName(intf) + "." + method.getName());
        }
        try {
            found.setAccessible(true);
        } catch (RuntimeException ignored) {
            // public interface methods need no access change
        }
        return found;
    }

    private static String interfaceName(Class<?> intf) {
        BusInterface a = intf.getAnnotation(BusInterface.class);
        return a != null && !a.name().isEmpty() ? a.name() : intf.getName();
    }

    /** Values cross the bus by value: arrays are copied, like marshalling would. */
    private static Object[] copyArgs(Object[] args) {
        if (args == null) {
            return null;
        }
        Object[] copy = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            copy[i] = copyValue(args[i]);
        }
        return copy;
    }

    /**
     * Only arrays are copied, recursively; any other value, including a mutable object used as a
     * struct, reaches the callee as the caller's own instance. AllJoyn marshals every argument and
     * return value into a message, so the callee always gets its own copy and a change to it is
     * never seen by the caller.
     */
    private static Object copyValue(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return value;
        }
        int n = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), n);
        for (int i = 0; i < n; i++) {
            Array.set(copy, i, copyValue(Array.get(value, i)));
        }
        return copy;
    }
}
