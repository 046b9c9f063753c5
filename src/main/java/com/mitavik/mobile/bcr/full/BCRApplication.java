/*
 * Application class for the full edition: reports itself as the full version and initialises the
 * injector once the base class has started.
 */
package com.mitavik.mobile.bcr.full;

import unnamed.BaseApplication;
import unnamed.AppModule;
import unnamed.Injector;
import com.mitavik.mobile.bcr.log.Logger;

public class BCRApplication extends BaseApplication {

    @Override
    public void onCreate() {
        Logger.debug("full.BCRApplication", "onCreate()");
        // Set before super.onCreate runs.
        instance = this;
        super.onCreate();
        Injector.init(new AppModule());
    }

    @Override
    public void onTerminate() {
        Logger.debug("full.BCRApplication", "onDestroy()");
        super.onTerminate();
    }

    @Override
    public final boolean isFullVersion() {
        return true;
    }
}
