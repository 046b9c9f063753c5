package com.mitavik.mobile.bcr.alljoyn.observers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered observers. Bus threads notify while the main thread registers, so the list
 * is copied on write and iterating it never sees a change half-made.
 */
public class Observable<T>
{
    private final CopyOnWriteArrayList<T> _observers = new CopyOnWriteArrayList<T>();

    public void registerObserver(T observer)
    {
        _observers.addIfAbsent(observer);
    }

    public void unregisterObserver(T observer)
    {
        _observers.remove(observer);
    }

    protected Iterable<T> getObservers()
    {
        return _observers;
    }
}
