/*
 * Checks the rate prompt on a store set up by CardStoreRule. Three invoke calls on the
 * RateUsManager singleton allow the prompt. The card list started through StartApp then shows it
 * as the RateUsDialog fragment. Its positive button opens the app's market page, and after that a
 * further invoke no longer allows the prompt.
 */
package com.mitavik.mobile.bcr.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.StartApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void promptAfterThreeActionsThenRateOpensMarketAndEndsTheFlow() {
        RateUsManager manager = RateUsManager.getInstance();
        manager.invoke();
        manager.invoke();
        // Two calls are not enough. The third call is the one that allows the prompt.
        assertFalse(manager.canShowDialog());
        manager.invoke();
        assertTrue(manager.canShowDialog());

        // back on the card list after the camera's third start, the prompt is shown there
        shadowOf(store.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = StartApp.follow(store.app, StartApp.startIntent(store.app, null), true);
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("RateUsDialog");
        assertTrue(prompt.getDialog().isShowing());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();

        // The market intent fired by the positive button is recorded on the list activity's
        // shadow.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.mitavik.mobile.bcr", market.getDataString());
        // Once the user has rated, invoking again leaves the prompt off.
        manager.invoke();
        assertFalse(manager.canShowDialog());
    }
}
