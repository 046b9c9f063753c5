/*
 * Full-flavor application that logs its lifecycle, runs the base onCreate and then installs a
 * FullFlavorModule into AppComponents; onTerminate only logs and defers to the base.
 */
package com.mitavik.mobile.bcr.full;

import unnamed.AppComponents;
import unnamed.BaseApplication;
import unnamed.ConstructorMarker;
import unnamed.FullFlavorModule;
import com.mitavik.mobile.bcr.log.Logger;

public final class ApplicationFull extends BaseApplication {
    public static final Companion Companion = new Companion(null);
    public static String TAG = "ApplicationFull";

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate()");
        super.onCreate();
        // Runs after super.onCreate, so the module is installed only once the base setup has
        // finished.
        AppComponents.install(new FullFlavorModule());
    }

    @Override
    public void onTerminate() {
        Logger.info(TAG, "onTerminate()");
        super.onTerminate();
    }
}
