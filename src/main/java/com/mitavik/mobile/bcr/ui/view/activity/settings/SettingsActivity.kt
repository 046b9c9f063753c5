/*
 * Runs the app's preference screen. It loads the preference XML, attaches click and change
 * listeners that start actions, and lets a presenter taken from dependency-injection scopes push
 * state back through the SettingsView callbacks: the consent checkboxes, the Salesforce entry, and
 * the sync summary and target. When a save-mode change needs contacts access, the mode is held in
 * pendingSaveMode while permissions are requested. That mode survives recreation through the
 * instance state and is then applied or dropped by the permission result and the denial dialog's
 * callbacks. Backup first counts cards on a background task, and changes to a few image settings
 * are reported to the tracker through a shared-preference listener.
 */
package com.mitavik.mobile.bcr.ui.view.activity.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Toast

import com.mitavik.mobile.bcr.R
import com.mitavik.mobile.bcr.WifiNameActivity
import com.mitavik.mobile.bcr.cardholder.BackupActivity
import com.mitavik.mobile.bcr.cardholder.ExportToCsvActivity
import com.mitavik.mobile.bcr.sync.ui.activity.AuthCloudOptionsActivity
import com.mitavik.mobile.bcr.sync.ui.activity.CloudOptionsActivity
import com.mitavik.mobile.bcr.ui.activity.LanguageOptionsActivity
import com.mitavik.mobile.bcr.log.Logger
import com.mitavik.mobile.bcr.utils.PathUtils
import com.mitavik.mobile.bcr.utils.FileUtils
import com.mitavik.mobile.bcr.utils.PreferenceUtils
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager
import com.mitavik.mobile.bcr.sync.SyncService
import unnamed.Settings
import com.mitavik.mobile.bcr.ui.view.activity.salesforce.SalesforceSettingsActivity
import com.mitavik.mobile.bcr.ui.widget.SaveToPreference

import java.io.File

import toothpick.Toothpick

import unnamed.AnalyticsTracker
import unnamed.BasePreferenceActivity
import unnamed.CombinedHandler
import unnamed.SettingsView
import unnamed.ExitHelper
import unnamed.PermissionDialogFactory
import unnamed.RescanEmptyFieldsMigration
import unnamed.RescanPreferenceListener
import com.mitavik.mobile.bcr.enums.SaveMode
import unnamed.SchedulerProvider
import unnamed.SettingsPresenter

/**
 * Implements SettingsView so the presenter can drive the screen, and CombinedHandler so dialog
 * fragments report dismissal and positive clicks back here by their tag.
 */
class SettingsActivity : BasePreferenceActivity(),
        SharedPreferences.OnSharedPreferenceChangeListener,
        SettingsView,
        CombinedHandler {

    companion object {
        /**
         * Request code checked in onRequestPermissionsResult; only a result carrying this code
         * touches the pending save mode.
         */
        private const val REQUEST_CODE_WRITE_CONTACT_PERMISSION = 77

        /**
         * Id of the managed dialog built in onCreateDialog; it is shown both when external storage
         * is unavailable and when the card count fails.
         */
        private const val DIALOG_INFO_ID = 0

        private const val DIALOG_INFO = "DIALOG_INFO"

        /**
         * Fragment tag of the permission-denied dialog; both dialog callbacks match on this tag,
         * and an unknown tag makes them throw.
         */
        private const val DIALOG_WRITE_CONTACT_PERMISSION_DENIED = "DIALOG_WRITE_CONTACT_PERMISSION_DENIED"

        /**
         * Bundle key for pendingSaveMode, so a permission result that arrives in a recreated
         * instance still knows which mode was requested.
         */
        private const val STATE_PENDING_SAVE_MODE = "pending_save_mode"

        /**
         * Serves both as the checkbox's preference key and as the shared-preferences key read in
         * applyAnalyticsConsent.
         */
        private const val ANALYTICS_ENABLED = "gdpr_analytics_enabled"

        /**
         * Serves both as the checkbox's preference key and as the shared-preferences key read in
         * applyAdsConsent.
         */
        private const val ADS_ENABLED = "gdpr_ads_enabled"

        /**
         * The presenter comes from this scope together with PREMIUM_SCOPE, the tracker from it
         * alone, and the injection at the end of onCreate from it together with MIGRATION_SCOPE.
         */
        private const val ROOT_SCOPE = "ROOT_SCOPE"

        private const val PREMIUM_SCOPE = "PREMIUM_SCOPE"

        private const val MIGRATION_SCOPE = "MIGRATION_SCOPE"

        private val logTag = SettingsActivity::class.java.simpleName

        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Default shared preferences, created on first read so the activity context is ready by then;
     * only the consent handlers use it, while other methods fetch the same store directly.
     */
    private val settingsPreferences = lazy<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(this) }

    /**
     * Resolved from the root scope when the instance is constructed, before onCreate; it receives
     * the settings-opened call and the image-option tracking calls.
     */
    private val settingsController = Toothpick.openScope(ROOT_SCOPE).getInstance(AnalyticsTracker::class.java)

    lateinit var presenter: SettingsPresenter

    private lateinit var salesforcePreference: Preference

    lateinit var from3To4MigrationRescanEmptyFields: RescanEmptyFieldsMigration

    private lateinit var saveModePreference: SaveToPreference
    /**
     * Save mode the user picked but that is not applied yet because contacts permissions are being
     * requested; null when nothing is pending.
     */
    private var pendingSaveMode: SaveMode? = null

    lateinit var schedulerProvider: SchedulerProvider

    /**
     * True after a fresh create and false after recreation from saved state; onStart uses it to
     * skip tracking once after recreation.
     */
    private var isFirstStart = true

    /**
     * Running card count, if any. It doubles as a guard so repeated Backup taps start only one
     * task, and it is cleared when the task finishes or is cancelled.
     */
    private var cardCountTask: CardCountTask? = null

    /**
     * Both consent setters cast the lookup to CheckBoxPreference, so the preference XML must
     * already be loaded when the presenter calls them.
     */
    override fun setAdsConsentChecked(checked: Boolean) {
        val preference = findPreference(ADS_ENABLED) as CheckBoxPreference
        preference.setChecked(checked)
    }

    override fun setAnalyticsConsentChecked(checked: Boolean) {
        val preference = findPreference(ANALYTICS_ENABLED) as CheckBoxPreference
        preference.setChecked(checked)
    }

    override fun openSalesforceSettings() {
        startActivity(SalesforceSettingsActivity.newIntent(this))
    }

    /**
     * Removes the entry captured in setupPreferences, so it relies on that method having run
     * first.
     */
    override fun removeSalesforcePreference() {
        preferenceScreen.removePreference(salesforcePreference)
    }

    fun createPresenter(): SettingsPresenter {
        return Toothpick.openScopes(ROOT_SCOPE, PREMIUM_SCOPE)
                .getInstance(SettingsPresenter::class.java)
    }

    /**
     * Returns whether the change listener may accept the mode. On API 23 and up with both contacts
     * permissions granted, it selects the mode itself and returns true. If either permission is
     * missing, it remembers the mode, asks for both at once and returns false, so the preference
     * keeps its old value until onRequestPermissionsResult applies the new one. Below API 23 it
     * returns true and the preference stores the new value on its own.
     */
    private fun ensureContactsPermission(saveMode: SaveMode): Boolean {
        var hasPermission = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
            val hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
            if (hasReadContactsPermission && hasWriteContactsPermission) {
                saveModePreference.setSelectedOption(saveMode)
            } else {
                pendingSaveMode = saveMode
                val permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                requestPermissions(permissions, REQUEST_CODE_WRITE_CONTACT_PERMISSION)
                hasPermission = false
            }
        }
        return hasPermission
    }

    /**
     * Modes that write only to the card holder, or that ask each time, are accepted at once; the
     * two modes that also write to device contacts go through the permission check.
     */
    private fun isSaveModeAllowed(saveMode: SaveMode): Boolean {
        return when (saveMode) {
            SaveMode.CARDHOLDER,
            SaveMode.CARDHOLDER_AND_SALES_FORCE,
            SaveMode.ALWAYS_ASK -> true
            SaveMode.CARDHOLDER_AND_CONTACTS -> ensureContactsPermission(saveMode)
            SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE -> ensureContactsPermission(saveMode)
        }
    }

    /**
     * Exports only when external storage is available; otherwise it shows the info dialog.
     */
    private fun startExport() {
        if (FileUtils.isExternalStorageAvailable()) {
            ExportToCsvActivity.launch(this)
        } else {
            showDialog(DIALOG_INFO_ID)
        }
    }

    /**
     * Restore needs both external storage and a backup.sqlite file in the backup folder. A missing
     * file gives a toast, and missing storage gives the info dialog.
     */
    private fun startRestore() {
        if (FileUtils.isExternalStorageAvailable()) {
            val file = File(PathUtils.getBcrBackupFilesPath(), "backup.sqlite")
            if (file.exists()) {
                BackupActivity.start(this, "com.mitavik.mobile.bcr.RESTORE")
            } else {
                Toast.makeText(this, R.string.toast_no_backup, Toast.LENGTH_LONG).show()
            }
        } else {
            showDialog(DIALOG_INFO_ID)
        }
    }

    /**
     * Backup starts only after the count returns; the null check drops further taps while a count
     * is in flight.
     */
    private fun startCardCountTask() {
        if (cardCountTask == null) {
            cardCountTask = CardCountTask()
            cardCountTask?.execute()
        }
    }

    /**
     * Null means the database read failed and shows the info dialog, and zero shows a no-cards
     * toast. Any positive count starts the backup once storage is available; for example, a count
     * of 12 with storage mounted launches BackupActivity with the BACKUP action.
     */
    private fun handleCardCountResult(cardCount: Int?) {
        if (cardCount == null) {
            showDialog(DIALOG_INFO_ID)
        } else if (cardCount == 0) {
            Toast.makeText(this, R.string.toast_no_cards, Toast.LENGTH_SHORT).show()
        } else {
            if (FileUtils.isExternalStorageAvailable()) {
                BackupActivity.start(this, "com.mitavik.mobile.bcr.BACKUP")
            } else {
                showDialog(DIALOG_INFO_ID)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug(logTag, "onCreate()")
        super.onCreate(savedInstanceState)

        // When the base class reports it is not initialized, everything below is skipped: no
        // presenter, no listener registration and no injection.
        if (!isInitialized() ) {
            return
        }

        // Restored before the presenter runs, so a mode that was pending before recreation is not
        // lost.
        pendingSaveMode = savedInstanceState?.getSerializable(STATE_PENDING_SAVE_MODE) as SaveMode?

        addPreferencesFromResource(R.xml.preferences)
        // Preferences are inflated before the presenter is attached and refreshed, because its
        // view callbacks look them up by key.
        presenter = createPresenter()
        presenter.attachView(this)
        presenter.refresh()
        setupPreferences()

        val listView = listView
        // A transparent cache hint keeps the list from drawing a solid colour behind its items
        // while scrolling.
        listView.cacheColorHint = Color.TRANSPARENT
        enableHomeUp()

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Registered here and unregistered in onDestroy; it routes the image-option changes to the
        // tracker.
        preferences.registerOnSharedPreferenceChangeListener(this)

        // A null bundle means a fresh launch; see onStart.
        isFirstStart = savedInstanceState == null
        // Field injection from the root and migration scopes runs last, after the preferences are
        // set up.
        Toothpick.inject(this, Toothpick.openScopes(ROOT_SCOPE, MIGRATION_SCOPE))
    }

    /**
     * Only the info dialog is built here; any other id falls back to the base implementation.
     */
    override fun onCreateDialog(id: Int): Dialog {
        return when (id) {
            DIALOG_INFO_ID -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_no_sd_card_title)
                        .setMessage(R.string.dialog_no_sd_card_message)
                        .setPositiveButton(getString(R.string.button_ok), null)
                        .create()
            }
            else -> super.onCreateDialog(id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger.verbose(logTag, "onOptionsItemSelected")
        when (item.itemId) {
            android.R.id.home -> {
                // Up in the action bar is handled like Back.
                onBackPressed()
                return true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Passing false lets a running query finish instead of interrupting it; onCancelled then
        // gets the result in place of onPostExecute.
        cardCountTask?.cancel(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Applies the pending mode only when both permissions come back granted and a mode is
        // still pending. Any other outcome, such as grants of GRANTED then DENIED, shows the
        // denial dialog, whose callbacks clear the pending mode.
        if (requestCode == REQUEST_CODE_WRITE_CONTACT_PERMISSION) {
            val saveMode = pendingSaveMode
            // The result arrays are empty when the request was interrupted
            if (grantResults.size >= 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED && saveMode != null) {
                saveModePreference.setSelectedOption(saveMode)
                pendingSaveMode = null
            } else {
                PermissionDialogFactory.create(
                        this,
                        R.string.write_contacts_permissions_denied_title,
                        getString(R.string.write_contacts_permissions_denied_message),
                        R.string.write_contacts_permissions_denied_positive,
                        R.string.write_contacts_permissions_denied_negative
                ).show(fragmentManager, DIALOG_WRITE_CONTACT_PERMISSION_DENIED)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Summaries and presenter state are re-read on every resume, so values written while
        // another screen was on top show up on return.
        updateBackupSummary()
        updateRestoreSummary()
        presenter.refresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The mode is stored as a Serializable; a null value is stored too, and the nullable cast
        // in onCreate accepts it.
        outState.putSerializable(STATE_PENDING_SAVE_MODE, pendingSaveMode)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Empty or null keys are ignored; newer platform versions pass a null key when the whole
        // store is cleared.
        if (TextUtils.isEmpty(key)) {
            return
        }
        val preferenceUseSystemCamera = getString(R.string.key_use_system_camera)
        val preferenceCropAutoDetectionMode = getString(R.string.pref_use_autocrop)
        val preferenceImageImproving = getString(R.string.key_image_improving)
        // Each tracked key is read with its own default: autocrop defaults to on, the other two to
        // off.
        if (key == preferenceUseSystemCamera) {
            val isUseSystemCamera = sharedPreferences.getBoolean(preferenceUseSystemCamera, false)
            settingsController.trackUseSystemCamera(isUseSystemCamera)
        } else if (key == preferenceCropAutoDetectionMode) {
            val isCropAutoDetectionMode = sharedPreferences.getBoolean(preferenceCropAutoDetectionMode, true)
            settingsController.trackCropAutoDetectionMode(isCropAutoDetectionMode)
        } else if (key == preferenceImageImproving) {
            val isCropAutoDetectionMode = sharedPreferences.getBoolean(preferenceImageImproving, false)
            settingsController.trackImageImproving(isCropAutoDetectionMode)
        }
    }

    override fun onStart() {
        super.onStart()

        // After a recreation, the first onStart only resets the flag, so a rotation is not
        // reported as a new opening. Every later onStart, such as on return from another activity,
        // tracks again.
        if (isFirstStart) {
            settingsController.trackSettingsOpened()
        } else {
            isFirstStart = true
        }
    }

    private fun enableHomeUp() {
        val actionBar = actionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Each preference is found by its key string and given its action. The results are used
     * without null checks, so every key here must exist in the preference XML.
     */
    private fun setupPreferences() {
        val preferenceRecognitionLanguage =
                findPreference(getString(R.string.key_recognition_language_screen))
        preferenceRecognitionLanguage.setIntent(Intent(this, LanguageOptionsActivity::class.java))

        val preferenceImageImproving =
                findPreference(getString(R.string.key_image_improving))
        // Image improving is removed from the main category when Settings reports it unavailable.
        if (!Settings.isImageImprovingAvailable(this)) {
            val preferenceScreen =
                    findPreference(getString(R.string.key_main_settings_category)) as PreferenceCategory
            preferenceScreen.removePreference(preferenceImageImproving)
        }

        val preferenceExportExcel =
                findPreference(getString(R.string.key_sync_to_csv))
        preferenceExportExcel.setOnPreferenceClickListener {
            startExport()
            true
        }

        salesforcePreference =
                findPreference(getString(R.string.key_salesforce))
        // Returning false leaves the click unhandled, so any intent set on the preference still
        // runs after the presenter is told.
        salesforcePreference.setOnPreferenceClickListener {
            presenter.onSalesforceClicked()
            false
        }

        val preferenceBackup =
                findPreference(getString(R.string.key_backup_contacts))
        // Returning true marks the click handled, so no default action follows.
        preferenceBackup.setOnPreferenceClickListener {
            startCardCountTask()
            true
        }

        val preferenceRestore =
                findPreference(getString(R.string.key_restore_contacts))
        preferenceRestore.setOnPreferenceClickListener {
            startRestore()
            true
        }

        // Both the toggle and the account entry reapply the default account, so a change to either
        // takes effect.
        findPreference(getString(R.string.key_use_default_account)).setOnPreferenceClickListener {
            applyDefaultAccount()
            true
        }
        findPreference(getString(R.string.key_default_account)).setOnPreferenceClickListener {
            applyDefaultAccount()
            true
        }

        saveModePreference = findPreference(getString(R.string.key_save_mode)) as SaveToPreference
        // The boolean from isSaveModeAllowed decides whether the new value is stored; false keeps
        // the old one while permissions are requested.
        saveModePreference.setOnPreferenceChangeListener { _, newValue ->
            isSaveModeAllowed(newValue as SaveMode)
        }

        // A checkbox flips and stores its state before its click listener runs, so the consent
        // handlers read the new value.
        findPreference(ANALYTICS_ENABLED).setOnPreferenceClickListener {
            applyAnalyticsConsent()
            true
        }
        findPreference(ADS_ENABLED).setOnPreferenceClickListener {
            applyAdsConsent()
            true
        }

        findPreference(getString(R.string.key_rescan_contacts)).
                setOnPreferenceClickListener(RescanPreferenceListener(this))

        // The picker offers the names of the user's own cards (none if the store fails) and the
        // device's name, and stores the choice under key_wifi_name, which the Wi-Fi transfer reads.
        findPreference(getString(R.string.key_wifi_name)).setOnPreferenceClickListener {
            val names = try {
                DatabaseManager.getInstance().getMyBusinessCardsNames()
            } catch (e: BcrDatabaseException) {
                arrayOf<String>()
            }
            WifiNameActivity.launch(this, names)
            true
        }
    }

    /**
     * Copies the persisted account into the default only while the use-default toggle is on and an
     * account has been stored; otherwise nothing changes.
     */
    private fun applyDefaultAccount() {
        val preferenceKeyUseDefaultAccount = getString(R.string.key_use_default_account)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (sharedPreferences.getBoolean(preferenceKeyUseDefaultAccount, false)) {
            val preferenceKeyDefaultAccount = getString(R.string.key_default_account)
            val account = PreferenceUtils.getPersistedAccount(this, preferenceKeyDefaultAccount)
            if (account != null) {
                PreferenceUtils.setDefaultAccount(this, account)
            }
        }
    }

    private fun applyAnalyticsConsent() {
        val preferenceSettings = getSettingsPreferences()
        val isSet = preferenceSettings.getBoolean(ANALYTICS_ENABLED, false)
        presenter.setAnalyticsEnabled(isSet)
    }

    private fun applyAdsConsent() {
        val preferenceSettings = getSettingsPreferences()
        val isSet = preferenceSettings.getBoolean(ADS_ENABLED, false)
        presenter.setAdsEnabled(isSet)
    }

    private fun getSettingsPreferences(): SharedPreferences {
        return settingsPreferences.value
    }

    /**
     * The stored restore value becomes the summary. An empty value is set as it is; anything else
     * is inserted into label_summary_restore_contacts with String.format.
     */
    private fun updateRestoreSummary() {
        val keyRestoreContacts = getString(R.string.key_restore_contacts)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val restoreContacts = sharedPreferences.getString(keyRestoreContacts, "")
        if (TextUtils.isEmpty(restoreContacts)) {
            findPreference(keyRestoreContacts).summary = restoreContacts
        } else {
            val summary = String.format(
                    getString(R.string.label_summary_restore_contacts), restoreContacts)
            findPreference(keyRestoreContacts).summary = summary
        }
    }

    /**
     * Same scheme as updateRestoreSummary, using the backup key and its label.
     */
    private fun updateBackupSummary() {
        val keyBackupContacts = getString(R.string.key_backup_contacts)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val backupContacts = sharedPreferences.getString(keyBackupContacts, "")
        if (TextUtils.isEmpty(backupContacts)) {
            findPreference(keyBackupContacts).summary = backupContacts
        } else {
            val summary = String.format(
                    getString(R.string.label_summary_backup_contacts), backupContacts)
            findPreference(keyBackupContacts).summary = summary
        }
    }

    /**
     * Both sync summary setters tolerate a missing entry, because updateSyncPreference may remove
     * it.
     */
    override fun showSyncEmail(email: String) {
        val preferenceKeySync = getString(R.string.key_preference_sync)
        val preference = findPreference(preferenceKeySync)
        preference?.setSummary(email)
    }

    override fun showAuthRegInfo() {
        val preferenceKeySync = getString(R.string.key_preference_sync)
        val preference = findPreference(preferenceKeySync)
        preference?.setSummary(R.string.preference_summary_auth_reg_info)
    }

    /**
     * True points the sync entry at CloudOptionsActivity, false at AuthCloudOptionsActivity.
     */
    override fun updateSyncPreferenceForAuth(updateNecessary: Boolean) {
        if (updateNecessary) {
            updateSyncPreference(true)
        } else {
            updateSyncPreference(false)
        }
    }

    /**
     * Returns early once the entry is gone. If SyncService reports sync unavailable, the entry is
     * removed, so any later call takes that early return.
     */
    private fun updateSyncPreference(business: Boolean) {
        val preferenceKeySync = getString(R.string.key_preference_sync)
        val preference: Preference = findPreference(preferenceKeySync) ?: return
        if (!SyncService.isSyncAvailable()) {
            preferenceScreen.removePreference(preference)
            return
        }
        if (business) {
            preference.setIntent(Intent(this, CloudOptionsActivity::class.java))
        } else {
            preference.setIntent(Intent(this, AuthCloudOptionsActivity::class.java))
        }
    }

    /**
     * Dismissing the denial dialog drops the pending mode so a later permission result cannot
     * apply it; the info tag is ignored and any other tag throws.
     */
    override fun onDialogDismissed(dialogFragment: DialogFragment) {
        val tag = dialogFragment.tag
        when {
            DIALOG_WRITE_CONTACT_PERMISSION_DENIED == tag -> pendingSaveMode = null
            DIALOG_INFO == tag -> return
            else -> throw IllegalStateException("Unknown tag: $tag")
        }
    }

    /**
     * Only the denial dialog has a positive action: it drops the pending mode and opens the app's
     * system settings, where the permissions can be granted.
     */
    override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
        val tag = dialogFragment.tag
        when {
            DIALOG_WRITE_CONTACT_PERMISSION_DENIED == tag -> {
                pendingSaveMode = null
                ExitHelper.openAppSettings(applicationContext)
            }
            else -> throw IllegalStateException("Unknown tag: $tag")
        }
    }

    /**
     * Inner class that holds a reference to the activity, with the lint warning about that
     * suppressed. It counts visible cards off the main thread and hands the result to
     * handleCardCountResult on it.
     */
    @SuppressLint("StaticFieldLeak")
    inner class CardCountTask : AsyncTask<Void, Void, Int?>() {

        /**
         * A database exception is swallowed and reported as null, which handleCardCountResult
         * turns into the info dialog.
         */
        override fun doInBackground(vararg voids: Void?): Int? {
            try {
                val database = DatabaseManager.getInstance()
                return database.getVisibleContactsCount()
            } catch (e: BcrDatabaseException) {
            }
            return null
        }

        override fun onPostExecute(cardCount: Int?) {
            // Cleared first, so the next Backup tap can start a new count.
            cardCountTask = null
            if (isCancelled) {
                return
            }
            handleCardCountResult(cardCount)
        }

        override fun onCancelled(cardCount: Int?) {
            // A cancelled count never reaches onPostExecute, so the field is cleared here too.
            cardCountTask = null
        }

    }

}
