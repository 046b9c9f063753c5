/*
 * Base for the app's screens. Once the parent's permission check has passed, it reads the
 * preference key prefix and gives the per-language recognition preferences their starting values.
 * It runs one-time steps on first start and on first start of the current version. It also
 * inflates the common options menu, routes its two items and answers dialog confirm and cancel
 * callbacks by tag. Every language key is built from the prefix set in initialize, so the
 * preference steps run only after initialize succeeds.
 */
package com.mitavik.mobile.bcr;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mitavik.mobile.bcr.licensing.FeatureLimiter;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.preferences.HoneycombMorePhoneActivity;
import com.mitavik.mobile.bcr.ui.activity.DownloadActivity;
import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.Locale;
import java.util.Set;

public abstract class BCRActivityBase extends BCRCheckInitializedActivity implements FeatureLimiter.Limitable, OnConfirmDialogListener
{
    /**
     * Prefix joined with a RecognitionLanguage to form each per-language boolean preference key;
     * set once in initialize.
     */
    private String _languageKeyPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.v("BCRActivityBase", "onCreate()");
        super.onCreate(savedInstanceState);
        // Skipped when the parent found a denied permission; that path has already started the
        // permission screen and finished.
        if (isInitialized())
        {
            if (!initialize(savedInstanceState))
            {
                Logger.e("BCRActivityBase", "Failed to initialize");
                finish();
            }
            else
            {
                // With readAgain false, defaults from the XML are written only if they have never
                // been applied, so values the user changed are kept.
                PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
                final SharedPreferences preferences = getDefaultSharedPreferences();
                // English is enabled only if no value is stored yet, so a user who turned it off
                // keeps it off.
                final String enKey = _languageKeyPrefix + RecognitionLanguage.English;
                if (!preferences.contains(enKey))
                {
                    preferences.edit().putBoolean(enKey, true).commit();
                }
                // On the very first start the device's language is also enabled, if the engine
                // supports it.
                if (PreferenceUtils.checkFirstStart(this))
                {
                    setLocaleLanguage();
                }
                // Shows the features dialog once per installed version; its callbacks come back
                // under the tag DIALOG_INFO_FEATURES.
                if (PreferenceUtils.checkFirstStartCurrentVersion(this))
                {
                    createFeaturesDialog();
                }
                // Called on every create but does work only until its done-flag is stored.
                processKorean();
            }
        }

    }

    /**
     * Example: if the locale's language maps to a language the engine lists for BCR and that
     * language's key has no stored value, the key is set to true; a stored false stays false.
     */
    private void setLocaleLanguage()
    {
        final SharedPreferences pref = getDefaultSharedPreferences();
        final Locale locale = Locale.getDefault();
        final String deviceLanguageCode = locale.getLanguage();
        if (!TextUtils.isEmpty(deviceLanguageCode))
        {
            // When this returns null, no preference is changed.
            final RecognitionLanguage defaultLanguage = LanguageUtils.getLanguageByCode(deviceLanguageCode, this);
            if (defaultLanguage != null)
            {
                final String languageKey = _languageKeyPrefix + defaultLanguage;
                final Set<RecognitionLanguage> languagesAvailableForBcr = Engine.getInstance().getLanguagesAvailableForBcr();
                // Both conditions are needed: a stored value, true or false, is never overwritten,
                // and a language the engine does not list for BCR is never enabled.
                if (!pref.contains(languageKey) && languagesAvailableForBcr.contains(defaultLanguage))
                {
                    pref.edit().putBoolean(languageKey, true).commit();
                }
            }
        }
    }

    /**
     * Runs once: if Korean recognition was enabled, disables it and starts its download again.
     */
    private void processKorean()
    {
        final String koreanProcessedPreferenceKey = getString(R.string.korean_removed_from_language_settings_key);
        final boolean koreanRemoved = PreferenceUtils.getBooleanValue(this, koreanProcessedPreferenceKey);
        if (!koreanRemoved)
        {
            final String koreanKey = "recognition_language.Korean";
            final boolean koreanExists = PreferenceUtils.getBooleanValue(this, koreanKey);
            if (koreanExists)
            {
                PreferenceUtils.setValue(this, koreanKey, false);
                DownloadActivity.start(this, koreanKey);
            }
            // Set even when Korean was not enabled, so the check never repeats while the
            // preferences survive.
            PreferenceUtils.setValue(this, koreanProcessedPreferenceKey, true);
        }
    }

    private boolean initialize(final Bundle savedInstanceState)
    {
        _languageKeyPrefix = getString(R.string.preference_key_prefix);
        // Initialization fails only when the prefix resource resolves to null.
        return _languageKeyPrefix != null;
    }

    private void createFeaturesDialog()
    {
        final DialogFragment dialog = InfoDialogFragment.newInstance(R.string.features_dialog_title, R.string.features_dialog_message);
        dialog.show(getFragmentManager(), "DIALOG_INFO_FEATURES");
    }

    private final SharedPreferences getDefaultSharedPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Limitable hooks; both do nothing here.
     */
    public void limitFeatures()
    {
    }

    public void unlimitFeatures()
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, including ones it does not route, so the selection is
        // treated as handled.
        final int id = item.getItemId();
        if (id == R.id.option_item_options)
        {
            OptionsActivity.start(this);
        }
        else if (id == R.id.option_item_more)
        {
            startActivity(new Intent(this, HoneycombMorePhoneActivity.class));
        }
        return true;
    }

    public void onOkDialog(final android.app.DialogFragment dialog)
    {
        final String tag = dialog.getTag();
        // Only the features dialog is expected to confirm; any other tag throws.
        if (tag.equals("DIALOG_INFO_FEATURES"))
        {
        }
        else
        {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    public void onCancelDialog(final android.app.DialogFragment dialog)
    {
        final String tag = dialog.getTag();
        // The three known tags need no action on cancel; any other tag throws.
        if (tag.equals("DIALOG_INFO_NO_SD_CARD"))
        {
        }
        else if (tag.equals("DIALOG_INFO_FEATURES"))
        {
        }
        else if (tag.equals("RateUsDialog"))
        {
        }
        else
        {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback)
    {
        ActionMode mode = super.startActionMode(callback);
        if (mode != null)
        {
            // Invalidating right away makes the callback's onPrepareActionMode run for the new
            // mode.
            mode.invalidate();
        }
        return mode;
    }
}
