/*
 * Lets the user pick a discovered AllJoyn host and send a contact to it. onCreate checks the
 * transfer preference, then that Wi-Fi is on, then that a Wi-Fi network is connected, and only if
 * all three pass lists the hosts held by the shared AllJoynContext. Picking a host shows a
 * progress dialog, starts a 30 s timeout and calls joinSession. Results come back through
 * joinListener, which is registered on the shared client observable and unregistered in onDestroy.
 * Each dialog callback acts on the fragment tag and throws IllegalStateException on a tag it does
 * not handle.
 */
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

import com.mitavik.mobile.bcr.alljoyn.observers.Observer;
import com.mitavik.mobile.bcr.utils.Base32;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;
import com.mitavik.mobile.bcr.ui.dialog.ConfirmDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.utils.ExceptionUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

public class AllJoynSendActivity extends BCRCheckInitializedActivity implements SelectDialogFragment.SelectDialogFragmentListener, OnCancelProgressDialogListener, OnConfirmDialogListener {
    private static final String TAG = "AllJoynSendActivity";

    /**
     * Read in onCreate and passed to joinSession as the contact to send; it is null if the caller
     * set no such extra.
     */
    private static final String EXTRA_CONTACT_ID = "EXTRA_CONTACT_ID";

    /**
     * These tags name the dialogs for show and dismiss, and the listener callbacks use them to
     * tell which dialog fired.
     */
    private static final String DIALOG_JOIN_SESSION = "DIALOG_JOIN_SESSION";
    private static final String DIALOG_SELECT_HOST = "DIALOG_SELECT_HOST";
    private static final String DIALOG_NO_WIFI = "DIALOG_NO_WIFI";
    private static final String DIALOG_WIFI_DISABLE = "DIALOG_WIFI_DISABLE";
    private static final String DIALOG_SEND = "DIALOG_SEND";
    private static final String DIALOG_ERROR = "DIALOG_ERROR";

    /**
     * Milliseconds, so 30 s, counted from the host selection. replayTimeoutTask runs unless one of
     * the observer callbacks cancels it first.
     */
    private static final long REPLAY_TIMEOUT = 30000L;

    /**
     * Bundle key that keeps hostName when the activity is recreated.
     */
    private static final String KEY_HOST_NAME = "KEY_HOST_NAME";

    /**
     * The shared singleton is fetched in onCreate. It stays null when onCreate returns early
     * because the activity is not initialized, which is why onDestroy checks it.
     */
    private AllJoynContext alljoynManager;

    /**
     * Raw device name of the chosen host. It is null until a selection is made and is restored
     * from saved state.
     */
    private String hostName;
    private String contactId;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * timeout runs on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * If no reply arrives in time, cancels the pending request, leaves the session, tells the user
     * and closes the activity.
     */
    private final Runnable replayTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            Logger.i(TAG, "replay timeout");
            alljoynManager._clientBusHandler.cancelRequest();
            alljoynManager._clientBusHandler.leaveSession();
            Toast.makeText(AllJoynSendActivity.this, R.string.toast_no_answer, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * Each callback that ends the wait calls cancelReplayTimeout, so the timeout cannot fire later
     * and finish the activity a second time.
     */
    private final Observer joinListener = new Observer() {

        @Override
        public final void onReply(boolean accepted) {
            Logger.d(TAG, "onReply");
            DialogFragmentUtils.dismiss(AllJoynSendActivity.this, DIALOG_JOIN_SESSION, true);
            cancelReplayTimeout();
            // On acceptance the timer is already cancelled, so the send phase has no timeout. Only
            // onPosted, onError, onException or a cancel of the progress dialog ends it.
            if (accepted) {
                ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(AllJoynSendActivity.this, R.string.dialog_title_sending, true);
                DialogFragmentUtils.show(AllJoynSendActivity.this, dialog, DIALOG_SEND, true);
            } else {
                // On rejection the request is cancelled but no leaveSession call is made, unlike
                // the timeout path.
                alljoynManager._clientBusHandler.cancelRequest();
                Toast.makeText(AllJoynSendActivity.this, R.string.toast_transfer_rejected, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public final void onPosted(boolean posted) {
            Logger.d(TAG, "onPosted " + posted);
            // The activity finishes in both cases; only the toast text differs.
            int toastId = posted ? R.string.toast_card_posted :
                    R.string.toast_transfer_error;
            cancelReplayTimeout();
            Toast.makeText(AllJoynSendActivity.this, toastId, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public final void onError(Status status) {
            Logger.d(TAG, "onError " + status);
            // Both progress dialogs are dismissed because an error can arrive during the join or
            // during the send. OK on the error dialog reopens the host list, and cancel finishes.
            DialogFragmentUtils.dismiss(AllJoynSendActivity.this, DIALOG_JOIN_SESSION, true);
            DialogFragmentUtils.dismiss(AllJoynSendActivity.this, DIALOG_SEND, true);
            cancelReplayTimeout();
            DialogFragment dialog = ConfirmDialogFragment.newInstance(AllJoynSendActivity.this, R.string.dialog_title_error, R.string.dialog_message_error);
            DialogFragmentUtils.show(AllJoynSendActivity.this, dialog, DIALOG_ERROR, true);
        }

        @Override
        public final void onException(Exception e) {
            Logger.d(TAG, "onException");
            Logger.e(TAG, e);
            DialogFragmentUtils.dismiss(AllJoynSendActivity.this, DIALOG_JOIN_SESSION, true);
            DialogFragmentUtils.dismiss(AllJoynSendActivity.this, DIALOG_SEND, true);
            cancelReplayTimeout();
            // -1 means no specific message. A known message gets only a toast, and the activity
            // stays open with no dialog showing.
            int messageId = ExceptionUtils.getMessageId(e);
            if (messageId != -1) {
                Toast.makeText(AllJoynSendActivity.this, messageId, Toast.LENGTH_LONG).show();
            } else {
                DialogFragment dialog = ConfirmDialogFragment.newInstance(AllJoynSendActivity.this, R.string.dialog_title_error, R.string.dialog_message_error);
                DialogFragmentUtils.show(AllJoynSendActivity.this, dialog, DIALOG_ERROR, true);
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
        // Returns before alljoynManager is set, so the later code must tolerate it being null.
        if (!isInitialized()) {
            return;
        }

        Intent intent = getIntent();
        contactId = intent.getStringExtra(EXTRA_CONTACT_ID);
        alljoynManager = AllJoynContext.getInstance();
        // A fresh launch clears the observable's stored result. After recreation the result is
        // kept and hostName is restored instead.
        if (savedInstanceState == null) {
            alljoynManager._clientObservable.clearResult();
            hostName = null;
        } else {
            hostName = savedInstanceState.getString(KEY_HOST_NAME);
        }
        // Registered on every create, so a recreated activity still gets callbacks for a join
        // started before recreation.
        alljoynManager._clientObservable.registerObserver(joinListener);
        // The checks and the host list run only on a fresh launch. After recreation the fragment
        // manager restores whichever dialog was showing.
        if (savedInstanceState == null) {
            boolean ok = true;
            // The checks run in order: preference, then Wi-Fi radio, then a connected Wi-Fi
            // network. The first failure shows its dialog and stops there. OK on
            // DIALOG_WIFI_DISABLE opens OptionsActivity, and OK on DIALOG_NO_WIFI opens wireless
            // settings.
            if (!PreferenceUtils.isFiWiTransferEnabled(this)) {
                ok = false;
                DialogFragment dialog = ConfirmDialogFragment.newInstance(this, R.string.dialog_title_error, R.string.dialog_message_enable_wifi);
                dialog.show(getFragmentManager(), DIALOG_WIFI_DISABLE);
            } else {
                WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
                if (!manager.isWifiEnabled()) {
                    ok = false;
                    DialogFragment dialog = ConfirmDialogFragment.newInstance(this, R.string.dialog_title_error, R.string.dialog_message_setup_wifi);
                    dialog.show(getFragmentManager(), DIALOG_NO_WIFI);
                } else {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // getNetworkInfo can return null, for example when the device has no Wi-Fi
                    // network type, so null counts as not connected.
                    boolean available = info != null && info.isConnected();
                    if (!available) {
                        ok = false;
                        DialogFragment dialog = ConfirmDialogFragment.newInstance(this, R.string.dialog_title_error, R.string.dialog_message_setup_wifi);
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
        outState.putString(KEY_HOST_NAME, hostName);
    }

    private void showDeviceList() {
        // Called from onCreate and again after OK on the error dialog, so the host list is read
        // fresh each time.
        List<String> hostNames = alljoynManager._clientBusHandler._hostStorage.getFoundHosts();
        if (hostNames.size() == 0) {
            Toast.makeText(this, R.string.toast_no_devices, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Each name is wrapped in a HostItem in list order, so the dialog's item index matches
            // the host storage order.
            HostItem[] hosts = new HostItem[hostNames.size()];
            int i = 0;
            for (String name : hostNames) {
                hosts[i] = new HostItem(name);
                i++;
            }
            SelectDialogFragment dialog = SelectDialogFragment.newInstance(this, R.string.dialog_title_select_device, hosts);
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
        // Runs pending fragment transactions first. Any exception is logged and swallowed so the
        // timer and observer cleanup below still run.
        try {
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        // Removes the pending timeout so it cannot call finish or the bus handler after
        // destruction.
        cancelReplayTimeout();
        if (alljoynManager != null) {
            alljoynManager._clientObservable.unregisterObserver(joinListener);
        }
        super.onDestroy();
    }

    /**
     * One selectable host. The raw deviceName is what gets joined; getLabel is only for
     * showing it.
     */
    public static final class HostItem implements Serializable, LabeledItem {
        private static final long serialVersionUID = 1L;

        /**
         * Read directly by onDialogItemSelected as the name to join.
         */
        final String deviceName;

        public HostItem(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * With no '.' in the name, lastIndexOf gives -1, so decoding starts at index 1. For
         * "ab.cXYZ" the last '.' is at 2, so decoding starts at index 4 with "XYZ". A '.' in the
         * last position makes the start index pass the end, and substring throws.
         */
        @Override
        public final String getLabel(Context ctx) {
            // The display name is Base32-encoded after the last '.' and one more character
            String base32 = deviceName.substring(deviceName.lastIndexOf(".") + 2);
            Base32 decoder = new Base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=", false, false);
            byte[] bytes = decoder.decode(base32);
            // A failed decode gives an empty label. Decoded bytes become text in the platform
            // default charset.
            return bytes == null ? "" : new String(bytes);
        }
    }

    @Override
    public final void onDialogItemSelected(DialogFragment dialog, int which, Object item) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_SELECT_HOST)) {
            DialogFragmentUtils.dismiss(this, DIALOG_SELECT_HOST, false);
            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(this, R.string.dialog_title_connecting_to_device, true);
            DialogFragmentUtils.show(this, progressDialog, DIALOG_JOIN_SESSION, false);
            // Cancelling before posting leaves at most one pending timeout, even if a host is
            // selected more than once.
            cancelReplayTimeout();
            uiHandler.postDelayed(replayTimeoutTask, REPLAY_TIMEOUT);
            hostName = ((HostItem)item).deviceName;
            // The join runs on the client bus handler. Its outcome arrives later through
            // joinListener.
            alljoynManager._clientBusHandler.joinSession(hostName, contactId);
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onSingleChoiceDialogCancel(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_SELECT_HOST)) {
            finish();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onCancelProgressDialog(DialogFragment dialog) {
        String tag = dialog.getTag();
        // Cancelling during the join cancels the request and leaves the session. Cancelling during
        // the send only finishes and makes no bus call.
        if (tag.equals(DIALOG_JOIN_SESSION)) {
            alljoynManager._clientBusHandler.cancelRequest();
            alljoynManager._clientBusHandler.leaveSession();
            cancelReplayTimeout();
            finish();
        } else if (tag.equals(DIALOG_SEND)) {
            finish();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onOkDialog(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_NO_WIFI)) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            finish();
        } else if (tag.equals(DIALOG_WIFI_DISABLE)) {
            OptionsActivity.start(this);
            finish();
        } else if (tag.equals(DIALOG_ERROR)) {
            // The error dialog is dismissed before the list is reopened, so only one dialog shows.
            DialogFragmentUtils.dismiss(this, DIALOG_ERROR, false);
            showDeviceList();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public final void onCancelDialog(DialogFragment dialog) {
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
        // Has no effect when nothing is pending, so every path can call it freely.
        uiHandler.removeCallbacks(replayTimeoutTask);
    }
}
