/*
 * Broadcasts reply, posting, error-status, exception and cancel-request events to Observer
 * instances, and keeps the latest event so it can be replayed. Each notify method wraps its
 * argument in an Action and passes it to notifyObserversSticky, which stores the Action before
 * broadcasting it. registerObserver posts that stored Action to each newcomer. clearResult resets
 * the stored Action to a no-op, so replays deliver nothing until the next notification.
 */
package com.mitavik.mobile.bcr.alljoyn.observers;

import android.os.Handler;

import org.alljoyn.bus.Status;

public class ObservableData extends HandlerObservable<Observer>
{
    /**
     * Written by notify calls and read by registerObserver, possibly on different threads. It is
     * never null, because the constructor installs the no-op.
     */
    private volatile Action<Observer> _lastAction;

    public ObservableData(Handler handler)
    {
        super(handler);

        // Installs the no-op action, so an observer registered before any notification receives
        // nothing.
        clearResult();
    }

    public void notifyReply(final boolean acceptCard)
    {
        Action<Observer> action = new Action<Observer>()
        {
            @Override
            public void perform(Observer observer)
            {
                observer.onReply(acceptCard);
            }
        };

        notifyObserversSticky(action);
    }

    public void notifyPosted(final boolean success)
    {
        Action<Observer> action = new Action<Observer>()
        {
            @Override
            public void perform(Observer observer)
            {
                observer.onPosted(success);
            }
        };
        notifyObserversSticky(action);
    }

    public void notifyError(final Status error)
    {
        Action<Observer> action = new Action<Observer>()
        {
            @Override
            public void perform(Observer observer)
            {
                observer.onError(error);
            }
        };
        notifyObserversSticky(action);
    }

    public void notifyException(final Exception e)
    {
        Action<Observer> action = new Action<Observer>()
        {
            @Override
            public void perform(Observer observer)
            {
                observer.onException(e);
            }
        };
        notifyObserversSticky(action);
    }

    public void notifyCancelRequest()
    {
        Action<Observer> action = new Action<Observer>()
        {
            @Override
            public void perform(Observer observer)
            {
                observer.onCancelRequest();
            }
        };
        notifyObserversSticky(action);
    }

    // Remembers the action so that observers registered later receive it too
    public void notifyObserversSticky(Action<Observer> action)
    {
        _lastAction = action;
        notifyObservers(action);
    }

    @Override
    public void registerObserver(Observer observer)
    {
        super.registerObserver(observer);
        // Replay always goes through the handler as a posted Runnable, even when registration
        // happens on the handler's own thread, so the newcomer gets the stored event
        // asynchronously.
        notifyObserver(observer, _lastAction);
    }

    public void clearResult()
    {
        _lastAction = new Action<Observer>()
        {
            @Override
            public void perform(Observer observer)
            {
                // nothing - no result to replay
            }
        };
    }
}
