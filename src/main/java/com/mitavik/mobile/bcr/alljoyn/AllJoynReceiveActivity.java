/*
 * Asks the user whether to accept an incoming AllJoyn transfer from the host named in the intent
 * and follows it to its end. Accepting replies true through the server bus handler and shows a
 * progress dialog; denying replies false and finishes. The activity observes the server observable
 * from onCreate to onDestroy, and finishes when the transfer is posted, when an exception arrives
 * (with a toast), or when the remote side cancels. Dialog callbacks are routed by tag, and unknown
 * tags throw IllegalStateException.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;

import org.alljoyn.bus.Status;

import com.mitavik.mobile.bcr.alljoyn.observers.Observer;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.ui.dialog.ConfirmDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.utils.ExceptionUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;

public class AllJoynReceiveActivity extends BCRCheckInitializedActivity implements OnConfirmDialogListener, OnCancelProgressDialogListener {
    private static final String TAG = "AllJoynReceiveActivity";
    private static final String EXTRA_HOST_NAME = "EXTRA_HOST_NAME";
    private static final String DIALOG_CONFIRM_RECEIVE = "DIALOG_CONFIRM_RECEIVE";
    private static final String DIALOG_RECEIVING = "DIALOG_RECEIVING";
    
    private AllJoynContext service;

    public static void launchReceive(Context context, String hostName) {
        Intent intent = new Intent(context, AllJoynReceiveActivity.class);
        intent.putExtra(EXTRA_HOST_NAME, hostName);
        // NEW_TASK lets callers that are not activities start this screen, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recent-tasks list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (!isInitialized()) {
            return;
        }
                
        service = AllJoynContext.getInstance();
        if (savedInstanceState == null) {
            // The previous result is cleared only on a fresh start, so a recreated activity does
            // not reset it.
            service._serverObservable.clearResult();
        }
        // Registered on every creation, recreation included, and matched by the unregister in
        // onDestroy.
        service._serverObservable.registerObserver(listener);
        
        String hostName = getIntent().getStringExtra(EXTRA_HOST_NAME);
        AllJoynSendActivity.HostItem hostItem = new AllJoynSendActivity.HostItem(hostName);
        
        // The confirm dialog is created only on a fresh start, since the fragment manager restores
        // it after recreation; its message is filled with the host's label from HostItem.
        if (savedInstanceState == null) {
            ConfirmDialogFragment.newInstance(this, R.string.dialog_title_income_alert,
                    String.format(getString(R.string.dialog_message_income_alert), hostItem.getLabel(this)),
                    R.string.dialog_button_accept,
                    R.string.dialog_button_deny).show(getFragmentManager(), DIALOG_CONFIRM_RECEIVE);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        
        // service stays null when onCreate returned early, so there is nothing to unregister.
        if (service != null) {
            service._serverObservable.unregisterObserver(listener);
        }
    }
    
 // ============================ ALL JOYN LISTENER ==============================
    
    private final Observer listener = new Observer() {
        @Override
        public void onReply(boolean result) {
            Logger.debug(TAG, "onReply");        
        }

        @Override
        public void onPosted(boolean result) {
            Logger.debug(TAG, "onPosted");                     
            // Finishes whether the post succeeded or failed.
            finish();
        }
        
        @Override
        public void onError(Status status) {
            Logger.debug(TAG, "onError");
        }

        @Override
        public void onException(Exception ex) {
            Logger.debug(TAG, "onException");
            Logger.exception(TAG, ex);
            
            // getMessageId returns -1 when it has no specific message, in which case the generic
            // transfer error is shown; any other value is used directly as the string resource.
            int alljoynError = ExceptionUtils.getMessageId(ex);
            int stringId = alljoynError == -1 ? R.string.toast_transfer_error : alljoynError;
            
            Toast.makeText(AllJoynReceiveActivity.this, stringId, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onCancelRequest() {
            Logger.debug(TAG, "onCancelRequest");
            finish();
        }
    };
    
    // ============================ CONFIRM RECEIVE ==============================
    
    @Override
    public void onOkDialog(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_CONFIRM_RECEIVE)) {
            // The confirm dialog is dismissed before the reply is sent and the progress dialog
            // shown, so only one dialog is up at a time.
            DialogFragmentUtils.dismiss(AllJoynReceiveActivity.this, DIALOG_CONFIRM_RECEIVE, false);
            service._serverBusHandler.reply(this, true);
            ProgressDialogFragment.newInstance(AllJoynReceiveActivity.this, R.string.dialog_title_connecting_to_device, false)
                    .show(getFragmentManager(), DIALOG_RECEIVING);
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }

    @Override
    public void onCancelDialog(DialogFragment dialog) {
        // deny
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_CONFIRM_RECEIVE)) {
            DialogFragmentUtils.dismiss(AllJoynReceiveActivity.this, DIALOG_CONFIRM_RECEIVE, false);
            service._serverBusHandler.reply(this, false);
            finish();
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }
    
    @Override
    public void onCancelProgressDialog(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(DIALOG_CONFIRM_RECEIVE)) {
            throw new IllegalStateException("ProgressDialogFragment " + tag + " is uncancelable");
        } else {
            throw new IllegalStateException("Unknown dialog tag: " + tag);
        }
    }
}
