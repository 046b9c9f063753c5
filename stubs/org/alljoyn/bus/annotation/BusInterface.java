// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Java interface as a bus interface. Proxy calls find the host object's method through this
 * name (or through the Java interface itself when the object implements it).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BusInterface {
    /** Bus name of the interface; empty means the Java interface name. */
    String name() default "";
}
