/*
 * Static helpers supplying the device fields sent with the sync requests: the Android ID, the
 * package name prefixed with "android.", a brand, model and release label, and the SDK level as
 * text.
 */
package com.mitavik.mobile.bcr.sync.net;

import android.os.Build;
import android.provider.Settings;

import com.mitavik.mobile.bcr.BCRApplication;

public class RequestUtils {
    public static String deviceId() {
        return Settings.Secure.getString(BCRApplication.app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String applicationId() {
        return "android." + BCRApplication.app().getPackageName();
    }

    public static String deviceType() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String systemVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
