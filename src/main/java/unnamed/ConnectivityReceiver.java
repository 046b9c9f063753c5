package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.utils.NetworkConnectivity;

/**
 * While the card list is started: when the device comes back online, a sync pass that is due
 * starts.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final BaseContactsActivity activity;

    public ConnectivityReceiver(BaseContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkConnectivity.isConnected(context)) {
            activity.getActionHandler().syncIfNeeded();
        }
    }
}
