/*
 * Activity base that starts the Flurry analytics session when the first subclass activity is
 * created and ends it when the first one is destroyed. It uses the flurryStarted and flurryStopped
 * flags on BCRApplication, so each call runs once for the application object.
 */
package com.mitavik.mobile.bcr;

import android.os.Bundle;

import com.mitavik.mobile.bcr.log.Logger;
import com.flurry.android.FlurryAgent;

public class FlurryBCRActivityBase extends BCRActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.v("FlurryBCRActivityBase", "onCreate()");
        super.onCreate(savedInstanceState);
        BCRApplication app = (BCRApplication)getApplication();
        if(!app.flurryStarted)
        {
            FlurryAgent.onStartSession(FlurryBCRActivityBase.this, getString(R.string.flurry_key));
            app.flurryStarted = true;
        }
    }

    @Override
    protected void onDestroy()
    {
        Logger.v("FlurryBCRActivityBase", "onDestroy()");
        super.onDestroy();
        BCRApplication app = (BCRApplication)getApplication();
        // Once flurryStopped is set, later destroys never end a session, even if one was started
        // again.
        if(!app.flurryStopped)
        {
            FlurryAgent.onEndSession(FlurryBCRActivityBase.this);
            app.flurryStopped = true;
        }
    }
}
