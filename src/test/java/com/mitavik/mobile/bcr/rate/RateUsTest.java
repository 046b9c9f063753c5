package com.mitavik.mobile.bcr.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /** The dialog's host must take its cancel callback, as BCRActivityBase does. */
    public static class Host extends Activity implements OnCancelDialogListener {
        @Override
        public void onCancelDialog(android.app.DialogFragment dialog) {
        }
    }

    @Test
    public void promptAfterThreeActionsThenRateOpensMarketAndEndsTheFlow() {
        RateUsManager manager = RateUsManager.createInstance(RuntimeEnvironment.getApplication());
        manager.invoke();
        manager.invoke();
        assertFalse(manager.canShowDialog());
        manager.invoke();
        assertTrue(manager.canShowDialog());

        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        RateUsDialogWrapper wrapper = new RateUsDialogWrapper();
        wrapper.start(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(wrapper.isDialogVisible());
        wrapper.onPositiveButtonClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.market_link), market.getDataString());
        manager.invoke();
        assertFalse(manager.canShowDialog());
    }
}
