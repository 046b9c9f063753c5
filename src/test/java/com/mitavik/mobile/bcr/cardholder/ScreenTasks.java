/*
 * Every helper works on Robolectric's main looper. idle drains it repeatedly, and the dialog
 * helpers idle first so that a dialog fragment requested just before exists by the time they look
 * it up by tag. runStartedTask consumes the next activity started for result and the next started
 * service from the shadows, so it must be called right after the action that queued them, one call
 * per task.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mitavik.mobile.bcr.GroupTaskService;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test support for the card holder's screens: runs the group task a screen has started (the
 * progress screen and the service it starts) and hands the progress screen's result back to the
 * screen; answers the screens' dialogs.
 */
final class ScreenTasks {

    /**
     * Holds static helpers only, so no instances are made.
     */
    private ScreenTasks() {
    }

    static void runStartedTask(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Fails at once if the next request for a result is not for the progress screen.
        assertEquals(GroupTaskProgressActivity.class.getName(), started.intent.getComponent().getClassName());
        GroupTaskProgressActivity progress = Robolectric.buildActivity(GroupTaskProgressActivity.class, started.intent)
                .setup().get();
        // Takes the service start that the progress screen queued during setup.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Calls onHandleIntent directly so the task finishes on the test thread before the result
        // is read.
        Robolectric.buildService(GroupTaskService.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
        idle();
        // Forwards the progress screen's own result code and intent as the answer to the screen's
        // original request.
        shadowOf(screen).receiveResult(started.intent, shadowOf(progress).getResultCode(),
                shadowOf(progress).getResultIntent());
        idle();
    }

    static void idle() {
        // Twenty rounds of idling with 5 ms sleeps give the screens' background work about 100 ms
        // to post back; the last idle drains whatever was posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types text into the screen's text dialog and presses OK.
     */
    static void enterText(Activity screen, String tag, String text) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void pressPositive(Activity screen, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Picks a row of the screen's list dialog.
     */
    static void chooseItem(Activity screen, String tag, String label) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        android.widget.ListView list = ((AlertDialog) fragment.getDialog()).getListView();
        // Rows are built fresh and must be TextViews; a row matches only when its text equals the
        // label exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.widget.TextView row = (android.widget.TextView) list.getAdapter().getView(i, null, list);
            if (label.equals(row.getText().toString())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        // Fails the test when no row carries the label.
        throw new AssertionError("no row " + label);
    }
}
