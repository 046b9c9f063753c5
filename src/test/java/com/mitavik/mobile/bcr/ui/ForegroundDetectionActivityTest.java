/*
 * Checks that ForegroundDetectionActivity reports a return to the foreground only after the screen
 * has been away for more than two seconds. A subclass counts the calls to onAppMovedToForeground,
 * and the test drives its lifecycle through an ActivityController, with a real sleep between stop
 * and restart.
 */
package com.mitavik.mobile.bcr.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundDetectionActivityTest {
    /**
     * Overrides only the hook, so the count reflects the base class's own timing decision.
     */
    public static class Screen extends ForegroundDetectionActivity {
        int movedToForeground;

        @Override
        protected void onAppMovedToForeground() {
            movedToForeground++;
        }
    }

    /** A screen left for longer than two seconds reports its return; a quick return does not. */
    @Test
    public void aReturnAfterTwoSecondsAwayCountsAsComingToTheForeground() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // A pause followed at once by a resume is well under two seconds, so the count stays 0.
        controller.pause().resume();
        assertEquals(0, controller.get().movedToForeground);

        controller.pause().stop();
        // A real wall-clock wait of 2.5 s, longer than the two-second limit; a shorter sleep would
        // leave the count at 0.
        Thread.sleep(2500);
        controller.restart().start().resume();
        assertEquals(1, controller.get().movedToForeground);
    }
}
