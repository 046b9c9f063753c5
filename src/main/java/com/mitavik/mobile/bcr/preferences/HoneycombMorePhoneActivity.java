/*
 * Hosts an AboutListMenuFragment as the "More" screen, with its own action-bar title and an up
 * arrow that acts as Back. The shouldTrackScreen flag links onCreate to onStart. A screen view
 * goes to Analytics on first creation and on every later return to the foreground, but not when
 * the activity is rebuilt from saved state.
 */
package com.mitavik.mobile.bcr.preferences;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.mitavik.mobile.bcr.R;

import unnamed.Analytics;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.log.Logger;

public class HoneycombMorePhoneActivity extends BCRCheckInitializedActivity {
    private boolean shouldTrackScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // upon creation, inflate and initialize the layout
        super.onCreate(savedInstanceState);
        if (!isInitialized()){
            return;
        }
        this.setContentView(R.layout.layout_phone_more);

        // On recreation the FragmentManager restores the fragment it already holds, so the
        // fragment is added only once.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            AboutListMenuFragment preferenceFragment = new AboutListMenuFragment();
            fragmentTransaction.add(R.id.more_layout, preferenceFragment);
            fragmentTransaction.commit();
        }

        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.label_more);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        shouldTrackScreen = savedInstanceState == null;
     }

    @Override
    protected void onStart() {
        super.onStart();
        if (shouldTrackScreen) {
            Analytics.trackScreen(R.string.gat_sc_more);
        } else {
            // Skip only the first start after a restore; later starts track again.
            shouldTrackScreen = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug("HoneycombMorePhoneActivity", "onOptionsItemSelected()");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
