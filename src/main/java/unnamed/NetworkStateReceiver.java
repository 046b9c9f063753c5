/*
 * Recomputes connectivity on every broadcast, stores it in the NetworkMonitor, and notifies the
 * monitor's listener only when the stored flag actually changes.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {

    public final NetworkMonitor monitor;

    public NetworkStateReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean wasOnline = NetworkMonitor.accessIsConnected(monitor);
        NetworkMonitor.accessSetConnected(this.monitor, NetworkMonitor.accessCheckConnected(this.monitor, context));
        // For example, false then true fires once with true; a second broadcast still reporting
        // true fires nothing.
        if (wasOnline != NetworkMonitor.accessIsConnected(monitor)) {
            NetworkMonitor.accessListener(monitor).onConnectivityChanged(NetworkMonitor.accessIsConnected(monitor));
        }
    }
}
