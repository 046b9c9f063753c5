/*
 * Broadcast receiver that logs each broadcast and hands its Intent to the ReceiverActivity given
 * at construction.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SdcardReceiver extends BroadcastReceiver {
    public final ReceiverActivity monitor;

    public SdcardReceiver(ReceiverActivity monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("SdcardMonitorActivity", "onReceive");
        // The receiving context is not used; only the intent is passed on.
        this.monitor.onIntentReceived(intent);
    }
}
