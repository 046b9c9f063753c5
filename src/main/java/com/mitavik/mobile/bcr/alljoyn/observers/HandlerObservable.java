/*
 * Delivers observer notifications on the thread of a given Android Handler: a caller already on
 * that handler's looper thread invokes every observer directly, while any other thread posts one
 * Runnable per observer to the handler's queue.
 */
package com.mitavik.mobile.bcr.alljoyn.observers;

import android.os.Handler;

public class HandlerObservable<T> extends Observable<T>
{
    private final Handler _handler;

    public HandlerObservable(Handler handler)
    {
        _handler = handler;
    }

    public final void notifyObservers(final Action<T> action)
    {
        // Compares the looper's thread with the caller's thread to choose between synchronous
        // delivery and posting.
        if(_handler.getLooper().getThread() == Thread.currentThread())
        {
            for(T observer : getObservers())
            {
                action.perform(observer);
            }
        }
        else
        {
            for(T observer : getObservers())
            {
                notifyObserver(observer, action);
            }
        }
    }

    public final void notifyObserver(final T observer, final Action<T> action)
    {
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                action.perform(observer);
            }
        });
    }
}
