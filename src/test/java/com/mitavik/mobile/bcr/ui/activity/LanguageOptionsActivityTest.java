/*
 * Checks LanguageOptionsActivity's list of recognition languages. Taps on preference rows, found
 * by key, add languages to what PreferenceUtils stores, with English already chosen and at most
 * three kept. A language whose data is missing opens DownloadActivity instead of being checked.
 * The application folder is created and SingletonManager is initialised before the screen is
 * built.
 */
package com.mitavik.mobile.bcr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceScreen;

import com.mitavik.mobile.bcr.SingletonManager;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class LanguageOptionsActivityTest {

    @Test
    public void chosenLanguagesAreStoredAtMostThree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // German, French and Spanish are built into the engine: no data file is needed for them.
        new File(PathUtils.getApplicationPath()).mkdirs();
        SingletonManager.getInstance().initialize();
        LanguageOptionsActivity activity = Robolectric.buildActivity(LanguageOptionsActivity.class).setup().get();

        click(activity, "recognition_language.German");
        // Korean's data is not there: its download screen opens instead of checking it.
        click(activity, "recognition_language.Korean");
        click(activity, "recognition_language.French");
        // English (the default), German and French are three: a fourth is refused.
        click(activity, "recognition_language.Spanish");

        // Spanish is missing because it would be a fourth language, and Korean because its tap
        // opened a download instead.
        assertEquals(EnumSet.of(RecognitionLanguage.English, RecognitionLanguage.German, RecognitionLanguage.French),
                PreferenceUtils.getRecognitionLanguages(app));
        // The only screen started is the download for Korean, named in its extra by the same
        // preference key.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("recognition_language.Korean", download.getStringExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE"));
    }

    private static void click(LanguageOptionsActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Matches rows by key; a key with no row clicks nothing, and the loop does not stop at the
        // first match.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                // onItemClick with position i dispatches to that row's preference, as a list tap
                // does.
                screen.onItemClick(null, null, i, i);
            }
        }
    }
}
