package com.mitavik.mobile.bcr.alljoyn;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.mitavik.mobile.bcr.OptionsActivity;
import com.mitavik.mobile.bcr.R;

import java.io.Serializable;
import java.util.List;

import org.alljoyn.bus.Status;

import unnamed.AlertDialogs;
import unnamed.AllJoynManager;
import unnamed.Base32Decoder;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.DeviceSelectDialog;
import unnamed.DialogCallbacks;
import unnamed.DialogListener;
import unnamed.DialogManager;
import unnamed.DisplayNamed;
import unnamed.ErrorMapper;
import unnamed.JoinListener;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.ProgressDialogs;
import unnamed.SessionManager;
import unnamed.SessionManager$JoinTask;
import unnamed.Settings;

public class AllJoynSendActivity extends BCRCheckInitializedActivity implements DeviceSelectDialog.Listener, DialogCallbacks, DialogListener {
    private static final String TAG = "AllJoynSendActivity";

    private static final String EXTRA_CONTACT_ID = "EXTRA_CONTACT_ID";

    private static final String DIALOG_JOIN_SESSION = "DIALOG_JOIN_SESSION";
    private static final String DIALOG_SELECT_HOST = "DIALOG_SELECT_HOST";
    private static final String DIALOG_NO_WIFI = "DIALOG_NO_WIFI";
    private static final String DIALOG_WIFI_DISABLE = "DIALOG_WIFI_DISABLE";
    private static final String DIALOG_SEND = "DIALOG_SEND";
    private static final String DIALOG_ERROR = "DIALOG_ERROR";

    private static final long REPLAY_TIMEOUT = 30000L;

    private static final String KEY_HOST_NAME = "KEY_HOST_NAME";

    private AllJoynManager alljoynManager;

    private String hostName;
    private String contactId;

    private final Handler uiHandler = new Handler();

    /**
     * Fires only if no reply arrives within REPLAY_TIMEOUT (30000 ms = 30 s) of picking a host. It
     * leaves and closes the session, tells the user nobody answered and closes the screen.
     */
    private final Runnable replayTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            Logger.i(TAG, "replay timeout");
            alljoynManager.sessionManager.leaveSession();
            alljoynManager.sessionManager.close();
            Toast.makeText(AllJoynSendActivity.this, R.string.toast_no_answer, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    private final JoinListener joinListener = new JoinListener() {

        @Override
        public final void onReply(boolean accepted) {
            Logger.d(TAG, "onReply");
            DialogManager.dismiss(AllJoynSendActivity.this, DIALOG_JOIN_SESSION);
            cancelReplayTimeout();
            if (accepted) {
                ProgressDialogs dialog = ProgressDialogs.create(AllJoynSendActivity.this, R.string.dialog_title_sending, true);
                DialogManager.show(AllJoynSendActivity.this, dialog, DIALOG_SEND);
            } else {
                alljoynManager.sessionManager.close();
                Toast.makeText(AllJoynSendActivity.this, R.string.toast_transfer_rejected, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public final void onPosted(boolean posted) {
            Logger.d(TAG, "onPosted " + posted);
            int toastId = posted ? R.string.toast_card_posted :
                    R.string.toast_transfer_error;
            cancelReplayTimeout();
            Toast.makeText(AllJoynSendActivity.this, toastId, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public final void onError(Status status) {
            Logger.d(TAG, "onError " + status);
            DialogManager.dismiss(AllJoynSendActivity.this, DIALOG_JOIN_SESSION);
            DialogManager.dismiss(AllJoynSendActivity.this, DIALOG_SEND);
            cancelReplayTimeout();
            DialogFragment dialog = AlertDialogs.create(AllJoynSendActivity.this, R.string.dialog_title_error, R.string.dialog_message_error);
            DialogManager.show(AllJoynSendActivity.this, dialog, DIALOG_ERROR);
        }

        @Override
        public final void onException(Exception e) {
            Logger.d(TAG, "onException");
            Logger.e(TAG, e);
            DialogManager.dismiss(AllJoynSendActivity.this, DIALOG_JOIN_SESSION);
            DialogManager.dismiss(AllJoynSendActivity.this, DIALOG_SEND);
            cancelReplayTimeout();
            // -1 means the exception has no specific message, so the generic error dialog is shown
            // instead of a toast.
            int messageId = ErrorMapper.toMessageResId(e);
            if (messageId != -1) {
                Toast.makeText(AllJoynSendActivity.this, messageId, Toast.LENGTH_LONG).show();
            } else {
                DialogFragment dialog = AlertDialogs.create(AllJoynSendActivity.this, R.string.dialog_title_error, R.string.dialog_message_error);
                DialogManager.show(AllJoynSendActivity.this, dialog, DIALOG_ERROR);
            }
        }

        @Override
        public final void onCancelRequest() {
            Logger.d(TAG, "onCancelRequest");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate " + (savedInstanceState == null ? "null" : "not null"));
        super.onCreate(savedInstanceState);
        // BaseActivity has already handled the not-ready case, so none of the setup below runs.
        if (!ready) {
            return;
        }

        Intent intent = getIntent();
        contactId = intent.getStringExtra(EXTRA_CONTACT_ID);
        alljoynManager = AllJoynManager.getInstance();
        // Only a fresh start resets the bus connection and forgets the host. After recreation the
        // host comes back from the saved state.
        if (savedInstanceState == null) {
            alljoynManager.busConnection.reset();
            hostName = null;
        } else {
            hostName = savedInstanceState.getString(KEY_HOST_NAME);
        }
        // Registered on every creation, fresh or restored; onDestroy removes it, so each instance
        // holds exactly one registration.
        alljoynManager.busConnection.addListener(joinListener);
        // The Wi-Fi checks and the device list run only on a fresh start. After recreation the
        // fragment manager restores whichever dialog was showing.
        if (savedInstanceState == null) {
            boolean ok = true;
            if (!Settings.isWifiAvailable(this)) {
                ok = false;
                DialogFragment dialog = AlertDialogs.create(this, R.string.dialog_title_error, R.string.dialog_message_enable_wifi);
                dialog.show(getFragmentManager(), DIALOG_WIFI_DISABLE);
            } else {
                WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
                if (!manager.isWifiEnabled()) {
                    ok = false;
                    DialogFragment dialog = AlertDialogs.create(this, R.string.dialog_title_error, R.string.dialog_message_setup_wifi);
                    dialog.show(getFragmentManager(), DIALOG_NO_WIFI);
                } else {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    // May return null; null is treated like a disconnected Wi-Fi.
                    NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean available = info != null && info.isConnected();
                    if (!available) {
                        ok = false;
                        DialogFragment dialog = AlertDialogs.create(this, R.string.dialog_title_error, R.string.dialog_message_setup_wifi);
                        dialog.show(getFragmentManager(), DIALOG_NO_WIFI);
                    }
                }
            }
            if (ok) {
                showDeviceList();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen host across recreation; onCreate reads it back.
        outState.putString(KEY_HOST_NAME, hostName);
    }

    private void showDeviceList() {
        List<String> hostNames = alljoynManager.sessionManager.hostDiscovery.getHostNames();
        // With no discovered hosts there is nothing to choose, so the screen ends instead of
        // showing an empty dialog.
        if (hostNames.size() == 0) {
            Toast.makeText(this, R.string.toast_no_devices, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            HostItem[] hosts = new HostItem[hostNames.size()];
            int i = 0;
            for (String name : hostNames) {
                hosts[i] = new HostItem(name);
                i++;
            }
            DeviceSelectDialog dialog = DeviceSelectDialog.newInstance(R.string.dialog_title_select_device, hosts);
            dialog.show(getFragmentManager(), DIALOG_SELECT_HOST);
        }
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        try {
            // Flushes pending dialog show/dismiss transactions before teardown. A failure is only
            // logged so the listener below is still removed.
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        alljoynManager.busConnection.removeListener(joinListener);
        super.onDestroy();
    }

    /**
     * One selectable host. The raw deviceName is what gets joined; getDisplayName is only for
     * showing it.
     */
    public static final class HostItem implements Serializable, DisplayNamed {
        private static final long serialVersionUID = 1L;

        final String deviceName;

        public HostItem(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public final String getDisplayName(Context ctx) {
            // The display name is Base32-encoded after the last '.' and one more character
            String base32 = deviceName.substring(deviceName.lastIndexOf(".") + 2);
            Base32Decoder decoder = new Base32Decoder("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=");
            // The name needs at least one character after the last '.', or substring throws.
            // Example: "x.yABC" starts at index 3 and decodes "ABC". A failed decode (null) shows
            // an empty name.
            byte[] bytes = decoder.decode(base32);
            return bytes == null ? "" : new String(bytes);
        }
    }

    @Override
    public final void onHostSelected(DialogFragment dialog, int which, Object item) {
        String tag = dialog.getTag();
        // Every callback below throws on a tag it does not expect. Any new dialog tag must be
        // handled in each callback that dialog can trigger.
        if (tag.equals(DIALOG_SELECT_HOST)) {
            DialogManager.dismiss(this, DIALOG_SELECT_HOST);
            ProgressDialogs progressDialog = ProgressDialogs.create(this, R.string.dialog_title_connecting_to_device, true);
            DialogManager.show(this, progressDialog, DIALOG_JOIN_SESSION);
            // Cancel before posting, so only one timeout is ever pending.
            cancelReplayTimeout();
            uiHandler.postDelayed(replayTimeoutTask, REPLAY_TIMEOUT);
            hostName = ((HostItem)item).deviceName;
            SessionManager sessionManager = alljoynManager.sessionManager;
            // The join runs on the session manager's handler. Its outcome arrives later through
            // joinListener.
            sessionManager.post(new SessionManager$JoinTask(sessionManager, hostName, contactId));
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onDialogCancel(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_SELECT_HOST)) {
            finish();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onDialogDismiss(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_JOIN_SESSION)) {
            alljoynManager.sessionManager.leaveSession();
            alljoynManager.sessionManager.close();
            cancelReplayTimeout();
            finish();
        } else if (tag.equals(DIALOG_SEND)) {
            finish();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onDialogPositive(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_NO_WIFI)) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            finish();
        } else if (tag.equals(DIALOG_WIFI_DISABLE)) {
            OptionsActivity.start(this);
            finish();
        } else if (tag.equals(DIALOG_ERROR)) {
            DialogManager.dismiss(this, DIALOG_ERROR);
            showDeviceList();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onDialogNegative(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_NO_WIFI)) {
            finish();
        } else if (tag.equals(DIALOG_WIFI_DISABLE)) {
            finish();
        } else if (tag.equals(DIALOG_ERROR)) {
            finish();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    private void cancelReplayTimeout() {
        uiHandler.removeCallbacks(replayTimeoutTask);
    }
}
