package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.utils.NetworkConnectivity;

/**
 * The card list's presenter: starts and stops sync passes for the screen, and follows the sync
 * service as its bound client, turning the service's messages into the screen's sync status.
 */
public class ContactsPresenter implements ActionHandler {

    private static final String TAG = "ContactsPresenter";

    // SyncService's message codes: a stop (arg1 the status), a progress (arg1 the percent), and
    // the registration of a client.
    private static final int MSG_STOP_SYNC = 1;
    private static final int MSG_PROGRESS_SYNC = 2;
    private static final int MSG_REGISTER_CLIENT = 3;

    private static final int STATUS_OK = 200;

    private final Context context;
    private ContactsView view;
    private boolean bound;
    private boolean running;
    private boolean manualSync;

    private final Messenger clientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS_SYNC) {
                onProgress(msg.arg1);
            } else if (msg.what == MSG_STOP_SYNC) {
                onStopped(msg.arg1);
            } else {
                super.handleMessage(msg);
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return;
            }
            Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
            msg.replyTo = clientMessenger;
            try {
                new Messenger(service).send(msg);
            } catch (RemoteException e) {
                Logger.warn(TAG, "sync service gone", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public ContactsPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void attachView(ContactsView view) {
        this.view = view;
    }

    public void detachView() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        view = null;
    }

    /**
     * Binds to the sync service, which answers with its state at once.
     */
    public void load() {
        if (!bound) {
            bound = context.bindService(new Intent(context, SyncService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Cards changed here (deleted, moved): a pass takes the changes to the cloud when allowed.
     */
    public void reload() {
        SyncService.start(context);
    }

    @Override
    public void syncIfNeeded() {
        SyncService.startSyncIfAllowed(context);
    }

    @Override
    public void startSync() {
        manualSync = true;
        // A pass already under way is the one asked for: its end is reported as this sync's.
        if (!SyncService.isRunning() && !SyncService.startSyncIfAllowed(context)) {
            manualSync = false;
            if (view != null) {
                view.onSyncFinished(true, NetworkConnectivity.isConnected(context), false, 0);
            }
        }
    }

    @Override
    public void retrySync() {
        startSync();
    }

    @Override
    public void stopSync() {
        SyncService.sendStopBroadcast(context);
    }

    private void onProgress(int progress) {
        if (view == null) {
            return;
        }
        if (!running) {
            running = true;
            view.onAutoSyncToggled(true);
        }
        view.onActionEvent(new Event.ShowProgress());
        view.onSyncProgress(progress);
    }

    private void onStopped(int status) {
        boolean wasManual = manualSync;
        manualSync = false;
        if (view == null) {
            return;
        }
        view.onActionEvent(new Event.ShowStatus());
        if (running) {
            running = false;
            view.onAutoSyncToggled(false);
        }
        if (status != STATUS_OK) {
            if (wasManual) {
                // HttpEngine's result for a server not reached is its message resource, no HTTP
                // code: the view's network error is 0.
                view.onSyncFinished(true, NetworkConnectivity.isConnected(context), false,
                        status == R.string.error_server_connection ? 0 : status);
            } else {
                view.onAutoSyncError(status);
            }
        }
    }
}
