/*
 * Standalone screen that shows the legal text from the eula layout, leaving the loading to
 * LegalInfoHelper. The action bar's up button goes back to the app's launch activity.
 */
package com.mitavik.mobile.bcr.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

public final class LegalInfoActivity extends BCRCheckInitializedActivity {
    private LegalInfoHelper _helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v("LeganInfoActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        // The layout and helper are set up only when the base class reports the app as
        // initialized. Otherwise the activity shows no content and _helper stays null.
        if (isInitialized()) {
            setContentView(R.layout.eula);
            setupActionBar();
            _helper = new LegalInfoHelper(getWindow().getDecorView());
            _helper.setup();
        }
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Up relaunches this package's launch activity with CLEAR_TOP, which removes the
            // activities above it when it is already in the task.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
