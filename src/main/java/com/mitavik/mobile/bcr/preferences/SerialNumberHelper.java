package com.mitavik.mobile.bcr.preferences;

import android.app.Activity;

public class SerialNumberHelper {
    /**
     * Open Activity with serial number for Business Card Reader
     * @return <code>false</code> if no action was performed
     */
    public static boolean showSerialNumberActivity(int position, Activity activity) {
        // Always returns false whatever the position, so about-menu long presses are never
        // consumed.
        return false;
    }
}
