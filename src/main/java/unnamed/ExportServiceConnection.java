/*
 * Each instance serves the one screen given to its constructor, and the other field stays null;
 * that null decides which branch runs. On connect the binder is cast to that service's binder type
 * and stored on the screen. On disconnect the stored binder is cleared.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mitavik.mobile.bcr.cardholder.ExportToCsvActivity;
import com.mitavik.mobile.bcr.sevices.ExportCsvService;
import com.mitavik.mobile.bcr.vcard.VCardExportActivity;
import com.mitavik.mobile.bcr.vcard.VCardService;

/**
 * Hands the export service's binder to the export screen that bound it: the vCard export screen
 * (which also attaches its progress callback) or the CSV export screen. Cleared on disconnect.
 */
public class ExportServiceConnection implements ServiceConnection {

    public final VCardExportActivity vCardActivity;
    public final ExportToCsvActivity csvActivity;

    public ExportServiceConnection(VCardExportActivity activity) {
        vCardActivity = activity;
        csvActivity = null;
    }

    public ExportServiceConnection(ExportToCsvActivity activity) {
        vCardActivity = null;
        csvActivity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (vCardActivity != null) {
            // The cast assumes this connection was bound to VCardService; a binder of another type
            // throws ClassCastException. The returned binder is then given the screen's callback,
            // so progress reports reach the screen.
            VCardService.LocalBinder binder = VCardExportActivity.setServiceBinder(
                    vCardActivity, (VCardService.LocalBinder) service);
            binder.setCallback(VCardExportActivity.getServiceCallback(vCardActivity));
        } else {
            ExportToCsvActivity.setServiceBinder(csvActivity, (ExportCsvService.ExportBinder) service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (vCardActivity != null) {
            // Clearing the binder leaves the screen with no stale service reference after the
            // service goes away.
            VCardExportActivity.setServiceBinder(vCardActivity, null);
        } else {
            ExportToCsvActivity.setServiceBinder(csvActivity, null);
        }
    }
}
