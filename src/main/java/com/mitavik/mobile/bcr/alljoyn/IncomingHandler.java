/*
 * Uses the looper of the thread that created it, since the no-argument Handler constructor takes
 * the current thread's looper. displayIncomingRequest posts a launch of the receive activity for
 * the requesting host. cancelIncomingRequest posts a cancel notice to the server observable.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.content.Context;
import android.os.Handler;

public class IncomingHandler extends Handler {

    private final Context _applicationContext;


    public IncomingHandler(Context applicationContext) {
        _applicationContext = applicationContext;
    }

    public void displayIncomingRequest(final String hostName) {
        post(new Runnable() {
            @Override
            public void run() {
                doDisplayIncomingRequest(hostName);
            }
        });
    }

    private void doDisplayIncomingRequest(String hostName) {
        AllJoynReceiveActivity.launchReceive(_applicationContext, hostName);
    }

    public void cancelIncomingRequest() {
        post(new Runnable() {
            @Override
            public void run() {
                doCancelIncomingRequest();
            }
        });
    }

    private void doCancelIncomingRequest() {
        AllJoynContext.getInstance()._serverObservable.notifyCancelRequest();
    }

}
