/*
 * Connects the vCard import screen to VCardService. On connect it stores the service's local
 * binder on the screen and gives that binder the screen's progress callback, so import progress
 * reaches the screen; on disconnect it clears the stored binder.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mitavik.mobile.bcr.vcard.VCardImportActivity;
import com.mitavik.mobile.bcr.vcard.VCardService;

/**
 * Hands VCardService's binder to the import screen and attaches the screen's progress callback;
 * cleared on disconnect.
 */
public class ImportServiceConnection implements ServiceConnection {

    public final VCardImportActivity activity;

    public ImportServiceConnection(VCardImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast throws ClassCastException unless the bound service hands back a
        // VCardService.LocalBinder.
        VCardService.LocalBinder binder = VCardImportActivity.setServiceBinder(
                activity, (VCardService.LocalBinder) service);
        binder.setCallback(VCardImportActivity.getServiceCallback(activity));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        VCardImportActivity.setServiceBinder(activity, null);
    }
}
