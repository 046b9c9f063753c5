/*
 * Shows a preference screen with a sign-in entry and a registration entry, each of which opens
 * AuthActivity for a result. When AuthActivity returns OK with the finish flag, it has already
 * started the cloud options, so this screen closes. Analytics records a screen view on each
 * onStart except the first one after the activity is recreated.
 */
package com.mitavik.mobile.bcr.sync.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.mitavik.mobile.bcr.R;

import unnamed.Analytics;

public final class AuthCloudOptionsActivity extends PreferenceActivity {
	/**
	 * Every starter in AuthActivity uses this request code, while onActivityResult here checks
	 * only the result and the flag.
	 */
	public static final int REQUEST_CODE_OPEN_AUTH_ACTIVITY = 1;

	/**
	 * This is false only between a recreation and the next onStart, so a restore does not count as
	 * a new screen view.
	 */
	private boolean shouldTrackStart = true;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.auth_cloud_preferences);

		findPreference(this.getString(R.string.key_preference_authorization)).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public final boolean onPreferenceClick(Preference preference) {
						AuthActivity.startAuthDialog(AuthCloudOptionsActivity.this);
						return true;
					}
				}
		);

		findPreference(this.getString(R.string.key_preference_registration)).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public final boolean onPreferenceClick(Preference preference) {
						AuthActivity.startRegistrationDialog(AuthCloudOptionsActivity.this);
						return true;
					}
				}
		);

		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		this.getListView().setCacheColorHint(0);

		shouldTrackStart = savedInstanceState == null;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		if (shouldTrackStart) {
			Analytics.trackScreen(R.string.gat_sc_sync);
		} else {
			// The flag is re-armed so that later starts, such as returning from another activity,
			// are tracked again.
			shouldTrackStart = true;
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from AuthActivity carries no data and fails this check, so the screen stays
		// open.
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("KEY_FINISH_ACTIVITY", false)) {
			finish();
		}
	}
}
