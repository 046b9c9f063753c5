/*
 * Preference screen of language checkboxes where the user picks up to three recognition languages.
 * selectedLanguages mirrors the checked boxes: it is seeded from them in onCreate and kept in step
 * by one shared change listener. Checking a language whose data the engine lacks starts
 * DownloadActivity instead. onActivityResult then checks the box once that download succeeds. If
 * the selection differs from the one the screen opened with, onDestroy reports the new selection
 * to Analytics.
 */
package com.mitavik.mobile.bcr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.HashSet;
import java.util.Set;

import unnamed.Analytics;
import unnamed.LanguageNames;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.UpNavigation;

public final class LanguageOptionsActivity extends PreferenceActivity {
    /**
     * Keys of the checked languages. The capacity of 3 matches the limit tested in the listener
     * and in onActivityResult.
     */
    final Set<String> selectedLanguages = new HashSet(3);
    /**
     * Snapshot of the selection taken at creation, compared with selectedLanguages in onDestroy.
     */
    private final Set<String> initialLanguages = new HashSet(3);
    private boolean startFromCamera;
    private boolean startTrackingEnabled = true;
    Toast tooManyLanguagesToast;
    /**
     * Reset before each download launch and set by the first successful result, so one download
     * checks its box only once.
     */
    boolean downloadRequested;

    /**
     * When opened this way, both Back and Up simply finish instead of doing normal back or up
     * navigation.
     */
    public static void startFromCamera(Context context) {
        Intent intent = new Intent(context, LanguageOptionsActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.mitavik.mobile.bcr.KEY_START_FROM_CAMERA", true);
        context.startActivity(intent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.v("LanguageOptionsActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        this.startFromCamera = getIntent().getBooleanExtra("com.mitavik.mobile.bcr.KEY_START_FROM_CAMERA", false);
        addPreferencesFromResource(R.xml.language_preferences);
        this.selectedLanguages.clear();
        final LanguageOptionsActivity languageOptionsActivity = this;
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object obj) {
                boolean z = false;
                Logger.d("LanguageOptionsActivity", "dispatchPreferenceChange");
                if (obj instanceof Boolean) {
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    String key = preference.getKey();
                    if (booleanValue) {
                        if (selectedLanguages.size() < 3 || selectedLanguages.contains(preference)) {
                            RecognitionLanguage recognitionLanguage = LanguageNames.fromKey(languageOptionsActivity, key);
                            if (!Engine.getInstance().getLanguagesAvailableForBcr().contains(recognitionLanguage)) {
                                // Language data is missing; download it first
                                LanguageOptionsActivity.this.downloadRequested = false;
                                DownloadActivity.startForResult(languageOptionsActivity, key);
                            } else {
                                selectedLanguages.add(key);
                                z = true;
                            }
                        } else {
                            // The toast is built on first need and reused for later attempts.
                            if (tooManyLanguagesToast == null) {
                                tooManyLanguagesToast = Toast.makeText(languageOptionsActivity, R.string.toast_text_too_many_languages, 0);
                                tooManyLanguagesToast.setGravity(17, 0, 0);
                            }
                            tooManyLanguagesToast.show();
                        }
                    } else {
                        selectedLanguages.remove(key);
                        z = true;
                    }
                } else {
                    z = false;
                }
                return z;
            }
        };
        // Only CheckBoxPreference entries get the listener and count toward the starting
        // selection.
        int preferenceCount = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            if (preference instanceof CheckBoxPreference) {
                if (((CheckBoxPreference) preference).isChecked()) {
                    this.selectedLanguages.add(preference.getKey());
                }
                preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
            }
        }
        this.initialLanguages.addAll(this.selectedLanguages);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getListView().setCacheColorHint(0);
        // After recreation the next onStart skips screen tracking once, so a rotation is not
        // counted as a new visit.
        this.startTrackingEnabled = savedInstanceState == null;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (this.startTrackingEnabled) {
            Analytics.trackScreen(R.string.gat_sc_choose_recognition_lang);
        } else {
            this.startTrackingEnabled = true;
        }
    }

    @Override
    public final void onBackPressed() {
        if (this.startFromCamera) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("com.mitavik.mobile.bcr.KEY_START_FROM_CAMERA", this.startFromCamera);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        this.startFromCamera = savedInstanceState.getBoolean("com.mitavik.mobile.bcr.KEY_START_FROM_CAMERA");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        if (item.getItemId() == android.R.id.home) {
            if (this.startFromCamera) {
                finish();
            } else {
                UpNavigation.navigateUp(this);
            }
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    @Override
    protected final void onDestroy() {
        // containsAll in both directions is set equality, so the event is sent only when the
        // selection differs from the starting one.
        if (!this.selectedLanguages.containsAll(this.initialLanguages) || !this.initialLanguages.containsAll(this.selectedLanguages)) {
            // Builds, for example, "Lang:a,b" for keys a and b, in HashSet order, which may vary;
            // the trailing comma is deleted. An empty selection gives "Lang:NONE".
            String str = "Lang:";
            if (this.selectedLanguages.isEmpty()) {
                str = str + "NONE";
            } else {
                StringBuilder sb = new StringBuilder();
                for (String language : this.selectedLanguages) {
                    sb.append(language).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                str = str + sb.toString();
            }
            Analytics.trackEvent(R.string.gat_ec_user, R.string.gat_ea_switch_recognition_lang, str);
        }
        super.onDestroy();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("LanguageOptionsActivity", "onActivityResult" + resultCode + " " + requestCode + " " + this.downloadRequested);
        switch (requestCode) {
            case 1:
                // Request code 1 comes from DownloadActivity.startForResult. Only the first
                // successful result after a launch is applied.
                if (resultCode == -1 && !this.downloadRequested) {
                    this.downloadRequested = true;
                    // The limit is checked again because the selection may have filled up
                    // meanwhile. With three already chosen, the downloaded language stays
                    // unchecked.
                    if (this.selectedLanguages.size() < 3) {
                        String stringExtra = data.getStringExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE");
                        CheckBoxPreference findPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(stringExtra);
                        // The value is written through the editor and the key added by hand,
                        // because setChecked called from code does not go through the change
                        // listener.
                        SharedPreferences.Editor editor = findPreference.getEditor();
                        editor.putBoolean(stringExtra, true);
                        editor.commit();
                        this.selectedLanguages.add(stringExtra);
                        findPreference.setChecked(true);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }
}
