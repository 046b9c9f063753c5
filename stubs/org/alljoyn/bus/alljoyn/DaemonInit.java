// Stand-in for the AllJoyn bus: an in-process bus joining the BusAttachments of one JVM.
// Written from the app's callers only; no native library, no network.
package org.alljoyn.bus.alljoyn;

import android.content.Context;

/**
 * There is no router to start: the in-process bus is always there.
 */
public class DaemonInit {

    private DaemonInit() {
    }

    /** Always true. */
    public static boolean PrepareDaemon(Context context) {
        return true;
    }
}
