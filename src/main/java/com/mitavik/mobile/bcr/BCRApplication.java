/*
 * Stores itself in a static field for app(), creates the SingletonManager and initializes the
 * Injector with an AppModule. It then opens a second Toothpick scope under the root scope and
 * installs a module built from the app and its settings. isFullVersion returns false here.
 */
package com.mitavik.mobile.bcr;

import android.app.Application;

import toothpick.Toothpick;
import unnamed.AppModule;
import unnamed.Injector;
import unnamed.KloudlessScopeModule;
import unnamed.KloudlessScopes;
import unnamed.KloudlessSettings;

public class BCRApplication extends Application
{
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
        String kloudlessScope = KloudlessScopes.INSTANCE.getScopeName();
        Toothpick.openScopes(Injector.ROOT_SCOPE, kloudlessScope)
                .installModules(new KloudlessScopeModule(this, new KloudlessSettings(this), kloudlessScope));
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
