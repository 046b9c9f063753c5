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
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageOptionsActivityTest {

    @Test
    public void chosenLanguagesAreStoredAtMostThree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // German, French and Spanish data in the BcrFiles folder make the engine offer them.
        for (String name : new String[] {"German", "French", "Spanish"}) {
            File data = new File(PathUtils.getBcrFilesPath(app) + "patterns/" + name + ".mp3");
            data.getParentFile().mkdirs();
            data.createNewFile();
        }
        SingletonManager.createInstance(app).initialize();
        LanguageOptionsActivity activity = Robolectric.buildActivity(LanguageOptionsActivity.class).setup().get();

        click(activity, "recognition_language.German");
        // Korean's data is not there: its download screen opens instead of checking it.
        click(activity, "recognition_language.Korean");
        click(activity, "recognition_language.French");
        // English (the default), German and French are three: a fourth is refused.
        click(activity, "recognition_language.Spanish");

        assertEquals(EnumSet.of(RecognitionLanguage.English, RecognitionLanguage.German, RecognitionLanguage.French),
                PreferenceUtils.getRecognitionLanguages(app));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("recognition_language.Korean", download.getStringExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE"));
    }

    private static void click(LanguageOptionsActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                screen.onItemClick(null, null, i, i);
            }
        }
    }
}
