package com.mitavik.mobile.bcr.ui.activity;

import toothpick.MemberInjector;
import toothpick.Scope;
import unnamed.AnalyticsTracker;
import unnamed.MediaScanner;

/**
 * Fills the system-camera screen's parts from its scope when it calls Injector.inject (Toothpick
 * finds this class by its name).
 */
public final class OpenSystemCameraActivity$$MemberInjector implements MemberInjector<OpenSystemCameraActivity> {
    @Override
    public void inject(OpenSystemCameraActivity target, Scope scope) {
        target.analytics = scope.getInstance(AnalyticsTracker.class);
        target.mediaScanner = scope.getInstance(MediaScanner.class);
    }
}
