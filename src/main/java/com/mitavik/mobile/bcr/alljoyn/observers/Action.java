/*
 * Callback that applies one notification to a single observer of type T.
 */
package com.mitavik.mobile.bcr.alljoyn.observers;

public interface Action<T>
{
    public void perform(T observer);
}
