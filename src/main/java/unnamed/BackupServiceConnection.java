package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mitavik.mobile.bcr.cardholder.BackupActivity;
import com.mitavik.mobile.bcr.sevices.BackupService;

/**
 * Hands BackupService's binder to the backup screen, which cancels through it; cleared on
 * disconnect.
 */
public class BackupServiceConnection implements ServiceConnection {

    public final BackupActivity activity;

    public BackupServiceConnection(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceBinder = (BackupService.Binder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBinder = null;
    }
}
