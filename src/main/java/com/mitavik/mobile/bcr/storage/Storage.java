package com.mitavik.mobile.bcr.storage;

import android.content.Context;
import android.content.SharedPreferences;

/*
* Helper class to handle saving and retrieving local (not secure) data
*/
public class Storage {
    private SharedPreferences mSettings;

    /**
     * Initializes sharedPreference with the given name, and place it in private mode
     *
     * @param context - of current screen
     * @param name    - name of the preferences file
     */
    public Storage(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app (or apps sharing its user id).
        mSettings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Puts integer value as int in sharedPreferences
     *
     * @param key   - by witch value more saved
     * @param value - to need to save
     */
    public void put(String key, int value) {
        SharedPreferences.Editor editor = mSettings.edit();
        // apply() updates memory at once and writes to disk in the background, so no write failure
        // reaches the caller.
        editor.putInt(key, value).apply();
    }

    /**
     * Puts long value as long in sharedPreferences
     *
     * @param key   - by witch value more saved
     * @param value - to need to save
     */
    public void put(String key, long value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putLong(key, value).apply();
    }

    /**
     * Getter for long value from SharedPreferences
     *
     * @param key      for search in SharedPreferences
     * @param defValue returned when the value is missing
     * @return long defValue or value from SharedPreferences
     */
    public long get(String key, long defValue) {
        // Throws ClassCastException if the key was stored by put(String, int), since
        // SharedPreferences keeps int and long apart.
        return mSettings.getLong(key, defValue);
    }

    /**
     * Getter for integer value from SharedPreferences
     *
     * @param key      for search
     * @param defValue returned when the value is missing
     * @return integer defValue or value from SharedPreferences
     */
    public int get(final String key, final int defValue) {
        return mSettings.getInt(key, defValue);
    }
}
