/*
 * Shows the About screen with hard-coded version and build labels and three link buttons. onCreate
 * builds the layout only when the inherited isEnabled flag allows it, and registers the activity
 * as the click listener for all three buttons. onClick opens the legal info screen inside the app,
 * or passes the agreement and privacy links, read from string resources, to LinkUtils. The
 * action-bar home item navigates up.
 */
package com.mitavik.mobile.bcr.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mitavik.mobile.bcr.LegalInfoActivity;
import com.mitavik.mobile.bcr.R;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.LinkUtils;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.NavigationUtils;

public class AboutActivity extends BCRCheckInitializedActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("AboutActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        // When the base class leaves isEnabled false, the activity stops here with no layout, so
        // none of the view lookups below run.
        if (!this.isEnabled) {
            return;
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.setContentView(R.layout.about_activity);

        this.findViewById(R.id.activity_about_legal_info_link_button).setOnClickListener(this);
        this.findViewById(R.id.activity_about_end_user_license_agreement_link_button).setOnClickListener(this);
        this.findViewById(R.id.activity_about_privacy_notice_link_button).setOnClickListener(this);

        ((TextView)findViewById(R.id.about_version)).setText(
                getString(R.string.label_about_version, "4.7.621"));
        ((TextView)findViewById(R.id.about_build)).setText(
                getString(R.string.label_about_part) + " 1262/15\n" +
                getString(R.string.label_about_build, 452));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_about_legal_info_link_button:
                this.startActivity(new Intent(this, LegalInfoActivity.class));
                break;
            case R.id.activity_about_end_user_license_agreement_link_button:
                LinkUtils.openLink(this, Uri.parse(this.getString(R.string.end_user_agreement_link)));
                break;
            case R.id.activity_about_privacy_notice_link_button:
                LinkUtils.openLink(this, Uri.parse(this.getString(R.string.privacy_notice_link)));
                break;
            // Any other id only logs an error and takes no action.
            default:
                Logger.error("AboutActivity", "unknown button id");
        }
    }
}
