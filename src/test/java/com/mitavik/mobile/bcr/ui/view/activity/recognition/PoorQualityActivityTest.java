/*
 * Tests PoorQualityActivity, which says why a recognition came out poor and returns the user's
 * choice as the action of its result intent. open() builds the request from an image Uri, a 0 and
 * the hasBusinessCards flag, and returns the controller so a test can drive the lifecycle. When no
 * card was found, the title says no text was found, the languages button is hidden, and Continue
 * and Recapture each return their own action. When cards were found and a language is chosen, the
 * title blames the languages and lists them. Changing the languages opens the language options
 * screen, and coming back with a different choice returns the recognize-again action.
 */
package com.mitavik.mobile.bcr.ui.view.activity.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PoorQualityRequest;

@RunWith(RobolectricTestRunner.class)
public class PoorQualityActivityTest {

    /**
     * Returns the controller rather than the activity, so one test can cycle the lifecycle later.
     */
    private ActivityController<PoorQualityActivity> open(boolean hasBusinessCards) {
        Context context = RuntimeEnvironment.getApplication();
        // As EditContactActivity builds it when the recognition quality is under its limit.
        Intent intent = PoorQualityActivity.createIntent(context,
                new PoorQualityRequest(Uri.parse("file:///nonexistent/card.jpg"), 0, hasBusinessCards));
        return Robolectric.buildActivity(PoorQualityActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        // The view under this id must be a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void noCardFoundShowsTextNotFoundAndExitsWithTheChosenAction() {
        PoorQualityActivity activity = open(false).get();
        // With hasBusinessCards false, the title gives the text-not-found reason.
        assertEquals(activity.getString(R.string.activity_bad_quality_title_reason_text_not_found), text(activity, R.id.titleView));
        // Changing languages is not offered in this case, so the button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.changeLanguagesButton).getVisibility());

        activity.findViewById(R.id.continueButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Both choices return RESULT_OK; the caller tells them apart by the action alone.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // EditContactActivity.handlePoorQualityResult keeps the editor open for this action.
        assertEquals("com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_CONTINUE",
                shadow.getResultIntent().getAction());
        assertTrue(activity.isFinishing());

        // A new activity is opened because the first one has already finished with its result.
        activity = open(false).get();
        activity.findViewById(R.id.recaptureButton).performClick();
        // ... and goes back to the camera for this one.
        assertEquals("com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_RECAPTURE",
                shadowOf(activity).getResultIntent().getAction());
    }

    @Test
    public void unsureTextBlamesTheLanguagesAndOtherLanguagesRecognizeAgain() {
        Context context = RuntimeEnvironment.getApplication();
        String prefix = context.getString(R.string.pref_language);
        // The key suffix ChineseSimplified is shown below as "Chinese Simplified", so the screen
        // turns stored keys into display names.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefix + "ChineseSimplified", true).commit();
        // With hasBusinessCards true, the title blames the chosen languages instead.
        ActivityController<PoorQualityActivity> controller = open(true);
        PoorQualityActivity activity = controller.get();
        assertEquals(activity.getString(R.string.activity_bad_quality_title_reason_maybe_wrong_languages), text(activity, R.id.titleView));
        assertEquals("Chinese Simplified", text(activity, R.id.chosenLanguagesView));

        activity.findViewById(R.id.changeLanguagesButton).performClick();
        Intent languages = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mitavik.mobile.bcr.ui.activity.LanguageOptionsActivity", languages.getComponent().getClassName());

        // The user picks another language on that screen and comes back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefix + "German", true).commit();
        // Coming back from the language screen is simulated by stopping and restarting; on return,
        // after German was added, the activity sets the recognize-again result without any click.
        controller.pause().stop().restart().start().resume();
        assertEquals("com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_RECOGNIZE_AGAIN",
                shadowOf(activity).getResultIntent().getAction());
    }
}
