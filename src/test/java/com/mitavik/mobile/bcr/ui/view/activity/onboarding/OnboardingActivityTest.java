/*
 * Tests OnboardingActivity's pages and what finishing onboarding leaves behind. open() builds the
 * intent with the activity's own factory. click() performs a click and then idles the main looper,
 * so page changes, toasts and started activities can be seen before each assertion. One test
 * enables English as a recognition language and goes through the pager, the analytics consent and
 * Done. The other chooses no language and checks that the first page cannot be left.
 */
package com.mitavik.mobile.bcr.ui.view.activity.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mitavik.mobile.bcr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.GdprRepository;
import unnamed.OnboardingInteractor;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private OnboardingActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        // As the migration's finish handler (MigrationPlan.MigrationFinishHandler) builds it.
        Intent intent = OnboardingActivity.Companion.createIntent(context);
        // setup() creates, starts and resumes the activity, so the pager is on its first page when
        // this returns.
        return Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
    }

    private static void click(OnboardingActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagingToTheEndAcceptingAnalyticsAndDoneOpensTheCardList() {
        Context context = RuntimeEnvironment.getApplication();
        // The key is the pref_language string with the language name appended; one chosen language
        // lets Next leave the first page, which the second test shows it cannot do without one.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_language) + "English", true).commit();
        OnboardingActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // Done stays hidden on the first page, so Next is the only way forward there.
        assertEquals(View.GONE, activity.findViewById(R.id.doneButton).getVisibility());

        click(activity, R.id.nextButton);
        assertEquals(1, pager.getCurrentItem());
        // On the second page Next is gone, so Done is how the user leaves here.
        assertEquals(View.GONE, activity.findViewById(R.id.nextButton).getVisibility());
        click(activity, R.id.acceptAnalyticsButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.analyticsAcceptedTextView).getVisibility());
        // The consent is kept where the settings screen reads it.
        assertTrue(GdprRepository.Companion.getInstance(context).isAnalyticsEnabled());

        click(activity, R.id.doneButton);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Done opens the card list and closes the onboarding.
        assertEquals("com.mitavik.mobile.bcr.cardholder.CustomContactsActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The migration's finish handler asks this before it opens the onboarding again.
        assertFalse(new OnboardingInteractor(context).isOnboardingNeeded());
    }

    @Test
    public void withoutARecognitionLanguageTheLanguagesPageIsNotLeft() {
        OnboardingActivity activity = open();
        click(activity, R.id.nextButton);
        // ShadowToast holds the latest toast shown anywhere in the test, which here is the one
        // raised by the refused Next.
        assertEquals(activity.getString(R.string.toast_text_too_low_languages), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextButton).getVisibility());
    }
}
