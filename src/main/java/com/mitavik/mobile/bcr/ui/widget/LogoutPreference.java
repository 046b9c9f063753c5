package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The account row of the cloud options: its title is the signed-in login, and a click asks to log
 * out (CloudOptionsActivity sets both).
 */
public class LogoutPreference extends Preference {

    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
