// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The remote side of a bus object. getInterface returns a java.lang.reflect.Proxy whose
 * {@code @BusMethod} calls run synchronously, on the caller's thread, in the object that the peer
 * registered at the path. Every call checks again that the session still holds both sides, so a
 * call on a lost session throws BusException.
 */
public class ProxyBusObject {
    private final BusAttachment bus;
    private final String busName;
    private final String objPath;
    private final int sessionId;
    private final Class<?>[] busInterfaces;
    private final Map<Class<?>, Object> proxies = new HashMap<Class<?>, Object>();

    ProxyBusObject(BusAttachment bus, String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
        this.bus = bus;
        this.busName = busName;
        this.objPath = objPath;
        this.sessionId = sessionId;
        this.busInterfaces = busInterfaces == null ? new Class<?>[0] : busInterfaces.clone();
    }

    public BusAttachment getBusAttachment() {
        return bus;
    }

    public String getBusName() {
        return busName;
    }

    public String getObjPath() {
        return objPath;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Class<?>[] getBusInterfaces() {
        return busInterfaces.clone();
    }

    public synchronized <T> T getInterface(Class<T> intf) {
        if (intf == null || !intf.isInterface()) {
            throw new IllegalArgumentException("not an interface: " + intf);
        }
        Object proxy = proxies.get(intf);
        if (proxy == null) {
            ClassLoader loader = intf.getClassLoader();
            if (loader == null) {
                loader = ProxyBusObject.class.getClassLoader();
            }
            proxy = Proxy.newProxyInstance(loader, new Class<?>[]{intf}, new Handler(intf));
            proxies.put(intf, proxy);
        }
        return intf.cast(proxy);
    }

    private final class Handler implements InvocationHandler {
        private final Class<?> intf;

        Handler(Class<?> intf) {
            this.intf = intf;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if (name.equals("equals")) {
                    return proxy == args[0];
                } else if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                } else if (name.equals("toString")) {
                    return "ProxyBusObject{" + intf.getName() + " at " + busName + objPath
                            + ", session " + sessionId + "}";
                }
                throw new UnsupportedOperationException(name);
            }
            return InProcessBus.invoke(bus, busName, objPath, sessionId, method, args);
        }
    }

    @Override
    public String toString() {
        return "ProxyBusObject{" + busName + objPath + ", session " + sessionId + "}";
    }
}
