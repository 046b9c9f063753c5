/*
 * Preference screen of language checkboxes that allows at most three languages to be selected at
 * once. setupPreferenceListeners collects the checked keys into selectedLanguages and routes every
 * checkbox change through dispatchPreferenceChange. That method enforces the cap, or, for a
 * language the engine cannot use yet, opens DownloadActivity for a result. It then rejects the
 * change, and onActivityResult checks the box once the download succeeds. onCreate snapshots the
 * starting selection. onDestroy reports an analytics event only when the final selection differs
 * from that snapshot.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.HashSet;
import java.util.Set;

import com.mitavik.mobile.bcr.log.Logger;
import unnamed.OcrScope;

public final class LanguageOptionsActivity extends PreferenceActivity{
    /**
     * This must equal the extra key DownloadActivity uses for the language code it returns.
     */
    private static final String DOWNLOAD_LANGUAGE_EXTRA = "com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE";
    private static final int RESULTCODE_DOWNLOAD = 1;
    /**
     * The flag is set only by start(). It is kept across recreation through onSaveInstanceState
     * and onRestoreInstanceState.
     */
    private static final String KEY_START_FROM_CAMERA = "com.mitavik.mobile.bcr.KEY_START_FROM_CAMERA";

    private Toast toast;
    private boolean startedFromCamera;
    private boolean downloadAttempted;
    private final Set<String> selectedLanguages = new HashSet<String>(3);
    private final Set<String> initialLanguages = new HashSet<String>(3);
    /**
     * A true value makes onStart open an analytics session. onCreate clears the flag after
     * recreation, so the first onStart of a recreated instance is skipped and later starts count
     * again.
     */
    private boolean firstStart = true;
    private OcrScope analytics = new OcrScope();

    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageOptionsActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_START_FROM_CAMERA, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose("LanguageOptionsActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        startedFromCamera = intent.getBooleanExtra(KEY_START_FROM_CAMERA, false);
        addPreferencesFromResource(R.xml.language_preferences);
        setupPreferenceListeners();
        // The snapshot must be taken after setupPreferenceListeners, because that call is what
        // fills selectedLanguages from the checked boxes.
        initialLanguages.addAll(selectedLanguages);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        firstStart = savedInstanceState == null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart)
            analytics.startSession();
        else firstStart = true;
    }

    @Override
    public void onBackPressed() {
        // When opened from the camera, Back and Up both simply finish this screen. Otherwise Back
        // uses the default behaviour and Up navigates to the parent activity.
        if (startedFromCamera)
            finishScreen();
        else
            super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        out.putBoolean(KEY_START_FROM_CAMERA, startedFromCamera);
        super.onSaveInstanceState(out);
    }

    @Override
    protected void onRestoreInstanceState(Bundle in) {
        startedFromCamera = in.getBoolean(KEY_START_FROM_CAMERA);
        super.onRestoreInstanceState(in);
    }

    private void setupPreferenceListeners() {
        // The set is cleared first so it holds exactly the boxes checked at this moment.
        selectedLanguages.clear();
        final Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return dispatchPreferenceChange(preference, newValue);
            }
        };

        final PreferenceScreen prefScreen = getPreferenceScreen();
        final int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = prefScreen.getPreference(i);
            // Only checkbox preferences are counted and given the listener; other preference types
            // are ignored.
            if (preference instanceof CheckBoxPreference) {
                if (((CheckBoxPreference) preference).isChecked())
                    selectedLanguages.add(preference.getKey());
                preference.setOnPreferenceChangeListener(listener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (startedFromCamera)
                    finishScreen();
                else
                    NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishScreen() {
        finish();
    }

    /**
     * Returning false rejects the change, so the box keeps its old state. For example, with three
     * languages selected, checking a fourth shows the toast and returns false. Checking a language
     * that is not downloaded starts the download and also returns false; the box is checked later
     * in onActivityResult. Unchecking is always accepted.
     */
    final boolean dispatchPreferenceChange(Preference preference, Object newValue) {
        Logger.debug("LanguageOptionsActivity", "dispatchPreferenceChange");
        if (!(newValue instanceof Boolean))
            return false;
        boolean checked = (Boolean) newValue;
        String preferenceKey = preference.getKey();
        if (checked) {
            if (selectedLanguages.size() >= 3 && !selectedLanguages.contains(preference)) {
                showTooManyLanguagesToast();
                return false;
            } else if (!isLanguageAvailable(preferenceKey)) {
                // The guard is reset before each download launch, so onActivityResult handles the
                // next successful result exactly once.
                downloadAttempted = false;
                DownloadActivity.startDownloadForResult(LanguageOptionsActivity.this, RESULTCODE_DOWNLOAD, preferenceKey);
                return false;
            } else {
                selectedLanguages.add(preferenceKey);
                return true;
            }
        } else {
            selectedLanguages.remove(preferenceKey);
            return true;
        }
    }

    /**
     * A language counts as available when the engine's BCR language set contains the language
     * resolved from this key.
     */
    private boolean isLanguageAvailable(String languageCode) {
        final RecognitionLanguage language = LanguageUtils.getRecognitionLanguage(this, languageCode);
        return Engine.getInstance().getLanguagesAvailableForBcr().contains(language);
    }

    private void showTooManyLanguagesToast() {
        // The toast is built once and reused, so repeated rejections show the same toast instead
        // of creating new ones.
        if (toast == null) {
            toast = Toast.makeText(this, R.string.toast_text_too_many_languages, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Two mutual containsAll checks test whether the sets are equal.
        if (!selectedLanguages.containsAll(initialLanguages) || !initialLanguages.containsAll(selectedLanguages)) {
            String eventValueFormat = "Lang:%s";
            String eventValue;
            if (selectedLanguages.isEmpty()) {
                eventValue = String.format(eventValueFormat, "NONE");
            } else {
                // Each code is appended followed by a comma, and the last comma is then removed.
                // For example, {en, de} gives "Lang:en,de", in HashSet iteration order, and an
                // empty set gives "Lang:NONE".
                StringBuilder langs = new StringBuilder();
                for (String item : selectedLanguages)
                    langs.append(item).append(",");
                langs.deleteCharAt(langs.length() - 1);
                eventValue = String.format(eventValueFormat, langs.toString());
            }
            analytics.trackEvent(eventValue);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("LanguageOptionsActivity", "onActivityResult" + resultCode + " " + requestCode+" "+downloadAttempted);
        switch (requestCode) {
            case RESULTCODE_DOWNLOAD:
                if (resultCode == RESULT_OK && !downloadAttempted) {
                    downloadAttempted = true;
                    // The three-language cap is checked again here. If it is already reached, the
                    // downloaded language stays unchecked even though the download succeeded.
                    if (selectedLanguages.size() < 3) {
                        String code = data.getStringExtra(DOWNLOAD_LANGUAGE_EXTRA);
                        final Preference preference = getPreferenceScreen().findPreference(code);
                        // The value is stored under the preference's key and committed, then the
                        // checkbox is updated. setChecked does not go through the change listener,
                        // so selectedLanguages is updated by hand on the line before.
                        final SharedPreferences.Editor editor = preference.getEditor();
                        editor.putBoolean(code, true);
                        editor.commit();
                        selectedLanguages.add(code);
                        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                        checkBoxPreference.setChecked(true);
                    }
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
