/*
 * Shows an about screen with a version label, a build label and three link buttons, and closes
 * itself when the action bar home item is tapped. onCreate stops right after the base class setup
 * when isInitialized() is false; otherwise it sets the layout and initViews wires the buttons to
 * onClick, which opens the legal info screen or hands the agreement or privacy address to
 * UriUtils.openUri.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.utils.UriUtils;
import com.mitavik.mobile.bcr.log.Logger;

public class AboutActivity extends BCRCheckInitializedActivity implements View.OnClickListener {

    private static final String TAG = "AboutActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * Builds a two-line label from fixed literals: the label_about_part text followed by a fixed
     * value, a newline, then label_about_build formatted with a fixed number.
     */
    public final String getVersionText() {
        return getString(R.string.label_about_part) + " 1262/36\n"
                + getString(R.string.label_about_build, 488);
    }

    /**
     * Must run after setContentView, because otherwise findViewById finds none of these views;
     * this activity registers itself as the click listener for all three buttons.
     */
    public final void initViews() {
        findViewById(R.id.activity_about_legal_info_link_button).setOnClickListener(this);
        findViewById(R.id.activity_about_end_user_license_agreement_link_button).setOnClickListener(this);
        findViewById(R.id.activity_about_privacy_notice_link_button).setOnClickListener(this);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.label_about_version,
                "4.25.3.7"));
        ((TextView) findViewById(R.id.about_build)).setText(getVersionText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // When the base class reports the app is not initialized, no layout is set and initViews
        // is skipped.
        if (!isInitialized()) {
            return;
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.about_activity);

        initViews();
    }

    @Override
    public void onClick(View view) {
        // R ids are not constants in this build, so the ids are compared in turn.
        int id = view.getId();
        if (id == R.id.activity_about_legal_info_link_button) {
                startActivity(new Intent(this, LegalInfoActivity.class));
        } else if (id == R.id.activity_about_end_user_license_agreement_link_button) {
                openEulaLink();
        } else if (id == R.id.activity_about_privacy_notice_link_button) {
                openPrivacyLink();
        } else {
                Logger.warn(TAG, "unknown button id");
        }
    }

    public final void openPrivacyLink() {
        UriUtils.openUri(this, Uri.parse("https://www.company.example/privacy/"));
    }

    public final void openEulaLink() {
        UriUtils.openUri(this, Uri.parse(getString(R.string.end_user_agreement_link)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
