package com.mitavik.mobile.bcr.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * To edit settings there is multiple Preference Activities that are almost equal in configuration. We can use
 * simplified, stoke android Activity for this purpose.<br>
 */
@SuppressWarnings("deprecation")
public class StockPreferenceActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The "resource" extra names an xml resource without its folder or extension; "foo" loads
        // res/xml/foo.xml.
        String resourceName = getIntent().getStringExtra("resource");
        int id = getResources().getIdentifier(resourceName, "xml", getPackageName());
        addPreferencesFromResource(id);
        // The title comes from the preference screen, so each xml file supplies its own.
        setTitle(getPreferenceScreen().getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared in the manifest for this activity.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
