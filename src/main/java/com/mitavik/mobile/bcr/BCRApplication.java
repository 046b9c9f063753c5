package com.mitavik.mobile.bcr;

import android.app.Application;

import unnamed.AppModule;
import unnamed.Injector;

public class BCRApplication extends Application
{
    /**
     * Set in onCreate, which runs before any activity or service, so app() is non-null from then
     * on.
     */
    protected static BCRApplication sInstance;

    public boolean flurryStarted = false;
    public boolean flurryStopped = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sInstance = this;
        SingletonManager.createInstance(this);
        Injector.init(new AppModule(this));
    }

    public static BCRApplication app()
    {
        return sInstance;
    }

    public boolean isFullVersion()
    {
        return false;
    }
}
