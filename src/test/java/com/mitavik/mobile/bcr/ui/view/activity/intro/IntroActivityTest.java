/*
 * Checks IntroActivity's four-page intro. The next arrow steps the ViewPager, and on the last page
 * next is hidden and skip is shown. Skip starts the card list, while accept starts the card list
 * and, above it, the store. Both taps finish the intro. A third test runs with the sw600dp
 * qualifier to check that a tablet-sized screen still asks for portrait.
 */
package com.mitavik.mobile.bcr.ui.view.activity.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.cardholder.CustomContactsActivity;
import com.mitavik.mobile.bcr.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroActivity open() {
        return Robolectric.buildActivity(IntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)).setup().get();
    }

    @Test
    public void pagingThroughTheEndOpensTheCardList() {
        IntroActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Three taps move from page 0 to page 3, the last of the four.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.nextIV).performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        // INVISIBLE rather than GONE, so the hidden arrow still holds its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextIV).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skipButton).getVisibility());

        activity.findViewById(R.id.skipButton).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(CustomContactsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Skip starts only the card list and nothing else.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingWithoutTrialOpensTheStoreOverTheCardList() {
        IntroActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        activity.findViewById(R.id.acceptButton).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The last started first: the store, then the card list under it.
        assertEquals(StoreActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(CustomContactsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsAreHeldToPortrait() {
        // The sw600dp qualifier makes the screen tablet-sized, and the intro still requests
        // portrait there.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open().getRequestedOrientation());
    }
}
