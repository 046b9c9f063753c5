/*
 * Receives messages sent by ClientBusHandler, such as failed-status texts with code 3, and keeps
 * the given context.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class OutcomingHandler extends Handler {


    public OutcomingHandler(Context context) {
        _context = context;
    }

    private final Context _context;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            }
    }
}
