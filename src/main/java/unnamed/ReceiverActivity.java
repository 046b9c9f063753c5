package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;

/**
 * A screen that hears the storage broadcasts (mounted, unmounted, removed, ejected, scanner
 * finished) while it is in front, in {@link #onIntentReceived}.
 */
public abstract class ReceiverActivity extends BCRCheckInitializedActivity {

    private final BroadcastReceiver receiver = new SdcardReceiver(this);

    public abstract void onIntentReceived(Intent intent);

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The storage broadcasts carry the volume as a file: URI.
        filter.addDataScheme("file");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }
}
