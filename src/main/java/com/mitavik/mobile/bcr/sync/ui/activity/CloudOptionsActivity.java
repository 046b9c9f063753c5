/*
 * Settings screen for a signed-in user, with an account entry, a sync switch and a switch for
 * syncing over mobile data. The account entry asks for confirmation and then logs out, stops sync
 * and returns to AuthCloudOptionsActivity. Each switch click writes its new state into the default
 * shared preferences under a key cached in PreferenceUtils, then starts or stops SyncService. The
 * mobile switch stays enabled only while the main switch is checked. The account entry's title is
 * refreshed with the stored login on every onStart.
 */
package com.mitavik.mobile.bcr.sync.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.support.v4.app.NavUtils;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.ui.widget.LogoutPreference;
import com.mitavik.mobile.bcr.utils.NetworkConnectivity;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

public final class CloudOptionsActivity extends PreferenceActivity {
	/**
	 * It is kept as a field so that onStart can reset its title each time the screen becomes
	 * visible.
	 */
	private LogoutPreference logoutPreference;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.cloud_preferences);

		this.logoutPreference = (LogoutPreference) findPreference(getString(R.string.key_preference_account));
		this.logoutPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public final boolean onPreferenceClick(
							Preference preference) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								CloudOptionsActivity.this);
						alert.setMessage(R.string.confirm_logout)
								.setPositiveButton(
										android.R.string.yes,
										new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(
													DialogInterface dialog,
													int which) {
												// The steps run in this order: log out, stop any
												// running sync, open the sign-in screen, then
												// finish, so that this signed-in screen does not
												// stay in the back stack.
												AuthData.getInstance()
														.logOut();
												SyncService
														.sendStopBroadcast(CloudOptionsActivity.this);
												startActivity(new Intent(
														getApplicationContext(),
														AuthCloudOptionsActivity.class));
												finish();
											}
										})
								.setNegativeButton(android.R.string.cancel,
										null).create();
						alert.show();
						return true;
					}
				});

		final CheckBoxPreference switchPreference = (CheckBoxPreference) this
				.findPreference(getString(R.string.key_sync_switch));
		final CheckBoxPreference mobileNetPreference = (CheckBoxPreference) this
				.findPreference(getString(R.string.key_sync_mobile_net));
		// Both checkboxes take their initial state from PreferenceUtils rather than relying on the
		// screen alone.
		switchPreference.setChecked(PreferenceUtils.getSyncOn(this));
		switchPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public final boolean onPreferenceClick(
							Preference preference) {
						// A CheckBoxPreference toggles before its click listener runs, so this
						// value is the new state.
						boolean checked = ((CheckBoxPreference) preference)
								.isChecked();
						Context context = CloudOptionsActivity.this;
						// The key is resolved once and cached in PreferenceUtils for later reads and
						// writes.
						if (PreferenceUtils.syncOn == null) {
							PreferenceUtils.syncOn = context
									.getString(R.string.key_sync_switch);
						}
						// commit writes synchronously, so the new value is stored before sync is
						// started or stopped below.
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						editor.putBoolean(PreferenceUtils.syncOn, checked);
						editor.commit();
						// Unchecking the main switch greys out the mobile-data option along with
						// it.
						mobileNetPreference.setEnabled(switchPreference
								.isChecked());
						// For example, turning sync on asks SyncService to start if allowed, and
						// turning it off sends the stop broadcast.
						if (checked) {
							SyncService.startSyncIfAllowed(CloudOptionsActivity.this);
						} else {
							SyncService
									.sendStopBroadcast(CloudOptionsActivity.this);
						}
						return true;
					}
				});
		// On creation this matches the enabled state to the main switch, as its click listener
		// does afterwards.
		mobileNetPreference.setEnabled(switchPreference.isChecked());
		mobileNetPreference.setChecked(PreferenceUtils.getSyncMobileOn(this));
		mobileNetPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public final boolean onPreferenceClick(
							Preference preference) {
						boolean checked = ((CheckBoxPreference) preference)
								.isChecked();
						Context context = CloudOptionsActivity.this;
						if (PreferenceUtils.syncMobileOn == null) {
							PreferenceUtils.syncMobileOn = context
									.getString(R.string.key_sync_mobile_net);
						}
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(context).edit();
						editor.putBoolean(PreferenceUtils.syncMobileOn, checked);
						editor.commit();
						// The value is always stored, but sync is started or stopped only when
						// sync is on and the device is currently on a mobile connection. On Wi-Fi,
						// the click just saves the setting.
						if (PreferenceUtils.getSyncOn(CloudOptionsActivity.this)
								&& NetworkConnectivity.isMobileConnection(CloudOptionsActivity.this)) {
							if (checked) {
								SyncService
										.startSyncIfAllowed(CloudOptionsActivity.this);
							} else {
								SyncService
										.sendStopBroadcast(CloudOptionsActivity.this);
							}
						}
						return true;
					}
				});

		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		this.getListView().setCacheColorHint(0);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		AuthData.getInstance();
		// When no login is stored, the title is the empty default.
		this.logoutPreference
				.setTitle(SecureStorage
						.getInstance()
						.getString("com.mitavik.mobile.bcr.sync.LOGIN",
								""));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// This returns to the parent activity declared for this screen instead of only
			// finishing.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
