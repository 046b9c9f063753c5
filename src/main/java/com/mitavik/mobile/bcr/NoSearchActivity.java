/*
 * Activity base that blocks the search UI, because onSearchRequested returns false.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;

public class NoSearchActivity extends Activity {

    @Override
    public boolean onSearchRequested()
    {
        return false;
    }
}
