// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus;

/**
 * In/out parameters of bus calls.
 */
public class Mutable {

    public static class ShortValue {
        public short value;

        public ShortValue() {
        }

        public ShortValue(short value) {
            this.value = value;
        }
    }

    public static class IntegerValue {
        public int value;

        public IntegerValue() {
        }

        public IntegerValue(int value) {
            this.value = value;
        }
    }
}
