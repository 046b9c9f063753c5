/*
 * Callbacks that ObservableData invokes, one per kind of event it broadcasts; any of them may also
 * be replayed when an observer registers.
 */
package com.mitavik.mobile.bcr.alljoyn.observers;

import org.alljoyn.bus.Status;

public interface Observer
{
    public void onReply(boolean acceptCard);

    public void onPosted(boolean success);

    public void onError(Status status);

    public void onException(Exception e);

    public void onCancelRequest();
}
