/*
 * Builds the settings screen from a preference XML chosen by whether the app is the full version.
 * It wires click handlers that open the export, backup, restore, Wi-Fi name and account flows, and
 * logs analytics when three switches change. Backup and Wi-Fi name first query the card database
 * on an AsyncTask. Each task is held in a field, so a second click while it runs is ignored, and
 * onPause cancels and clears both. onResume refreshes summaries and the cloud entry's target each
 * time the screen returns, and the activity listens to the default SharedPreferences from onCreate
 * until onDestroy.
 */
package com.mitavik.mobile.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.mitavik.mobile.bcr.cardholder.BackupActivity;
import com.mitavik.mobile.bcr.cardholder.ExportToCsvActivity;
import com.mitavik.mobile.bcr.sync.ui.activity.AuthCloudOptionsActivity;
import com.mitavik.mobile.bcr.sync.ui.activity.CloudOptionsActivity;
import com.mitavik.mobile.bcr.ui.activity.LanguageOptionsActivity;

import java.io.File;

import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import unnamed.Analytics;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.Settings;

/**
 * {@link OptionsActivity} is responsible for showing and changing user's settings.
 */
public class OptionsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    /**
     * Uses the CONFIGURE action limited to this package, so the manifest's intent filter rather
     * than a class reference selects the target activity.
     */
    public static void start(Context activity) {
        final Intent intent = new Intent("com.mitavik.mobile.bcr.CONFIGURE");
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Non-null only while a load is running. It is cleared in onPostExecute or onPause, and it is
     * the guard against starting a second load.
     */
    LoadCardNamesTask cardNamesTask = null;
    /**
     * Same role for the card count that precedes a backup.
     */
    CountCardsTask countTask = null;
    /**
     * False only between a recreation and its first onStart, so a configuration change does not
     * log the settings screen twice. onStart sets it back to true.
     */
    private boolean trackScreenOnStart = true;


    @Override
    protected void onStart() {
        super.onStart();
        if (trackScreenOnStart) {
            Analytics.trackScreen(R.string.gat_sc_settings);
        }
        else {
            trackScreenOnStart = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("OptionsActivity", "onCreate()");
        super.onCreate(savedInstanceState);

        int preferencesId = R.xml.preferences;
        // Every key looked up below must exist in whichever XML is loaded, since the
        // findPreference results are used without a null check.
        if (!((BCRApplication) getApplication()).isFullVersion()) {
            preferencesId = R.xml.preferences_lite;
        }
        addPreferencesFromResource(preferencesId);

        Preference languagePreference = findPreference(getString(R.string.key_recognition_language_screen));
        Intent intent = new Intent(this, LanguageOptionsActivity.class);
        languagePreference.setIntent(intent);

        Preference imageImproving = findPreference(getString(R.string.key_image_improving));
        // Once removed from the main category, the entry can no longer be found by its key.
        if (!Settings.isImageImprovingAvailable(this)) {
            PreferenceCategory mainSettings = (PreferenceCategory) findPreference(getString(R.string.key_main_settings_category));
            mainSettings.removePreference(imageImproving);
        }

        Preference syncToCsv = findPreference(getString(R.string.key_sync_to_csv));
        syncToCsv.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // CSV export needs external storage; without it the shared no-SD-card dialog is
                // shown.
                if (FileUtils.isExternalStorageAvailable()) {
                    ExportToCsvActivity.launch(OptionsActivity.this);
                }
                else {
                    showDialog(DIALOG_NO_SD_CARD);
                }
                return true;
            }
        });

        Preference backupPreference = findPreference(getString(R.string.key_backup_contacts));
        backupPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Counting cards hits the database, so it runs off the main thread.
                // CountCardsTask.onPostExecute then decides between the backup screen and a
                // message.
                if (countTask == null) {
                    countTask = new CountCardsTask();
                    countTask.execute();
                }
                return true;
            }
        });

        Preference restorePreference = findPreference(getString(R.string.key_restore_contacts));
        restorePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Restore needs both external storage and a backup.sqlite file in the backup
                // folder. A missing file shows a toast instead of opening the restore screen.
                if (FileUtils.isExternalStorageAvailable()) {
                    File file = new File(PathUtils.getBcrBackupFilesPath(), "backup.sqlite");
                    if (file.exists()) {
                        BackupActivity.start(OptionsActivity.this, "com.mitavik.mobile.bcr.RESTORE");
                    }
                    else {
                        Toast.makeText(OptionsActivity.this, R.string.toast_no_backup, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    showDialog(DIALOG_NO_SD_CARD);
                }
                return true;
            }
        });

        Preference wifiNamePreference = findPreference(getString(R.string.key_wifi_name));
        wifiNamePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The user's own card names are loaded first so the Wi-Fi name screen can be
                // launched with them.
                if (cardNamesTask == null) {
                    cardNamesTask = new LoadCardNamesTask();
                    cardNamesTask.execute();
                }
                return true;
            }
        });

        // Both the switch and the account entry call selectDefaultAccount, so the stored account
        // is applied whichever one the user touches.
        Preference useDefaultAccountPreference = findPreference(getString(R.string.key_use_default_account));
        useDefaultAccountPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                selectDefaultAccount();
                return true;
            }
        });

        Preference selectDefaultAccountPref = findPreference(getString(R.string.key_default_account));
        selectDefaultAccountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                selectDefaultAccount();
                return true;
            }
        });

        // A transparent cache colour hint stops the list from painting a solid background while it
        // scrolls.
        getListView().setCacheColorHint(0);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPreferences.registerOnSharedPreferenceChangeListener(this);
        trackScreenOnStart = savedInstanceState==null;
    }

    /**
     * Applies the account stored under key_default_account as the default only while the
     * use-default switch is on. With the switch off, or no stored account, nothing changes.
     */
    private void selectDefaultAccount() {
        String key = getString(R.string.key_use_default_account);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(OptionsActivity.this);
        boolean isDefaultAccountSettingEnabled = defaultPreferences.getBoolean(key, false);
        if (isDefaultAccountSettingEnabled) {
            AccountData defaultAccount = PreferenceUtils.getPersistedAccount(OptionsActivity.this, getString(R.string.key_default_account));
            if (defaultAccount != null) {
                PreferenceUtils.setDefaultAccount(OptionsActivity.this, defaultAccount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so analytics events stop once the screen is
        // destroyed.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.info("OptionsActivity", "onOptionsItemSelected");
        boolean handled;
        // The action-bar Up arrow acts like Back and closes this screen; any other item is
        // reported as unhandled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        else {
            handled = false;
        }
        return handled;
    }

    /**
     * Id of the managed no-SD-card dialog. showDialog builds it once through onCreateDialog and
     * reuses it afterwards.
     */
    private static final int DIALOG_NO_SD_CARD = 0;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_NO_SD_CARD:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_no_sd_card_title)
                        .setMessage(R.string.dialog_no_sd_card_message)
                        .setPositiveButton(getString(R.string.button_ok), null)
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(false) lets a running query finish but makes AsyncTask skip onPostExecute.
        // Clearing the fields lets the next click start a fresh task.
        if (countTask != null) {
            countTask.cancel(false);
            countTask = null;
        }
        if (cardNamesTask != null) {
            cardNamesTask.cancel(false);
            cardNamesTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Backup and restore results are stored as strings under the preference keys themselves.
        // An empty value clears the summary; otherwise it is inserted into the label format. Both
        // are re-read on every resume, so the summaries follow the stored values after returning
        // from another screen.
        final String exportKey = getString(R.string.key_backup_contacts);
        final SharedPreferences exportPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String exportResult = exportPreferences.getString(exportKey, "");
        if (TextUtils.isEmpty(exportResult)) {
            findPreference(exportKey).setSummary(exportResult);
        }
        else {
            final String summaryFormat = getString(R.string.label_summary_backup_contacts);
            findPreference(exportKey).setSummary(String.format(summaryFormat, exportResult));
        }

        final String importKey = getString(R.string.key_restore_contacts);
        final SharedPreferences importPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String importResult = importPreferences.getString(importKey, "");
        if (TextUtils.isEmpty(importResult)) {
            findPreference(importKey).setSummary(importResult);
        }
        else {
            final String summaryFormat = getString(R.string.label_summary_restore_contacts);
            findPreference(importKey).setSummary(String.format(summaryFormat, importResult));
        }

        String wifiName = PreferenceUtils.getWifiName(this);
        String wifiNameKey = getString(R.string.key_wifi_name);
        findPreference(wifiNameKey).setSummary(wifiName);

        Preference cardcacoCloudPref = findPreference(getString(R.string.key_preference_sync));
        // Login state is checked on each resume. The cloud entry opens CloudOptionsActivity when
        // AuthData reports a login and AuthCloudOptionsActivity otherwise, following any change
        // made in between.
        Intent intent = AuthData.getInstance().isLogIn() ?
                new Intent(this, CloudOptionsActivity.class)
                : new Intent(this, AuthCloudOptionsActivity.class);
        cardcacoCloudPref.setIntent(intent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null or empty key matches none of the tracked switches and is skipped. Each tracked
        // key logs an on or off event from its new value, read with false as the default.
        if (!TextUtils.isEmpty(key)) {
            String keyUseSystemCamera = getString(R.string.key_use_system_camera);
            String keyCropAutoDetectionMode = getString(R.string.key_crop_auto_detection_mode);
            String keyImageImproving = getString(R.string.key_image_improving);

            if (key.equals(keyUseSystemCamera)) {
                if (sharedPreferences.getBoolean(keyUseSystemCamera, false)) {
                    Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_turn_system_camera_on, null);
                }
                else {
                    Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_turn_system_camera_off, null);
                }
            }
            else if (key.equals(keyCropAutoDetectionMode)) {
                if (sharedPreferences.getBoolean(keyCropAutoDetectionMode, false)) {
                    Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_turn_crop_auto_detection_on, null);
                }
                else {
                    Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_turn_crop_auto_detection_off, null);
                }
            }
            else if (key.equals(keyImageImproving)) {
                if (sharedPreferences.getBoolean(keyImageImproving, false)) {
                    Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_turn_image_improving_on, null);
                }
                else {
                    Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_turn_image_improving_off, null);
                }
            }
        }
    }

    /**
     * Reads card names on a background thread and opens WifiNameActivity with them. A null array
     * from a database error is passed on as it is.
     */
    public final class LoadCardNamesTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return loadCardNames();
        }

        @Override
        protected void onPostExecute(String[] cardNames) {
            // Cleared before anything else, so a later click can start a new load.
            cardNamesTask = null;
            if (!isCancelled()) {
                WifiNameActivity.launch(OptionsActivity.this, cardNames);
            }
        }

        /**
         * Returns the names of the user's own cards (the "my business cards" group), or null if
         * the card store throws.
         */
        private String[] loadCardNames() {
            String[] result;
            try {
                result = DatabaseManager.getInstance().getMyBusinessCardsNames();
            }
            catch (BcrDatabaseException e) {
                result = null;
            }
            return result;
        }
    }

    /**
     * Counts stored contacts off the main thread, then chooses between a toast, the backup screen
     * and the no-SD-card dialog.
     */
    public final class CountCardsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return countCards();
        }

        @Override
        protected void onPostExecute(Integer countCards) {
            countTask = null;
            if (!isCancelled()) {
                // Outcomes: a count of 0 shows the no-cards toast. A count of 12 with external
                // storage opens the backup screen. A count of 12 without storage, or null after a
                // database error, falls through to the no-SD-card dialog.
                if (countCards != null) {
                    if (countCards == 0) {
                        Toast.makeText(OptionsActivity.this, R.string.toast_no_cards, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (FileUtils.isExternalStorageAvailable()) {
                        BackupActivity.start(OptionsActivity.this, "com.mitavik.mobile.bcr.BACKUP");
                        return;
                    }
                }
                showDialog(DIALOG_NO_SD_CARD);
            }
        }

        /**
         * Returns null instead of a number when the database throws, which onPostExecute handles
         * the same way as missing storage.
         */
        private Integer countCards() {
            Integer count = null;
            try {
                count = DatabaseManager.getInstance().getContactsCount();
            } catch (BcrDatabaseException ignored) {
            }
            return count;
        }
    }
}
