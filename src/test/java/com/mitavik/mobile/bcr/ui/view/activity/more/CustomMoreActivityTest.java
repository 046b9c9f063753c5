/*
 * One Robolectric test walks the "more" list of CustomMoreActivity by item position: FAQ at 2,
 * rate at 1 (twice, once per dialog button) and About at 6. Every click's outcome is read with
 * getNextStartedActivity, which removes the intent it returns, so each read must follow its own
 * click. It then launches the About screen through StartApp with storage permissions granted and
 * opens Legal info from it. Finally it checks that the Up item finishes each of the two screens
 * without starting another.
 */
package com.mitavik.mobile.bcr.ui.view.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.ui.activity.AboutActivity;
import com.mitavik.mobile.bcr.ui.activity.LegalInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomMoreActivityTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void itemsOpenTheRateDialogTheFaqAndTheAboutScreen() {
        CustomMoreActivity activity = Robolectric.buildActivity(CustomMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomMoreActivity.class)).setup().get();
        // The list uses the platform id android.R.id.list, as a list-style activity does.
        ListView list = activity.findViewById(android.R.id.list);
        // Not the full version: buy, rate, FAQ, tell a friend, Facebook, Twitter, about.
        assertEquals(7, list.getAdapter().getCount());
        ShadowActivity shadow = shadowOf(activity);

        shadowOf(list).performItemClick(2);
        // Clicking the FAQ item starts an ACTION_VIEW intent on the faq_link string, parsed as a
        // Uri.
        Intent faq = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.faq_link)), faq.getData());

        // rate: the dialog's rate part opens the store's page of this app
        shadowOf(list).performItemClick(1);
        // Idling lets the dialog fragment's transaction commit, so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG_RATE");
        rate.getDialog().findViewById(R.id.rate_up).performClick();
        // The store page is built from this package's name, so the check does not depend on a
        // fixed application id.
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        // its feedback part says so and writes a mail that names the version the About screen shows
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh click and lookup give a newly shown dialog to take the feedback button from.
        rate = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DIALOG_RATE");
        Button feedback = rate.getDialog().findViewById(R.id.rate_down);
        assertEquals("Send feedback", feedback.getText().toString());
        feedback.performClick();
        // The started intent wraps the mail intent in its EXTRA_INTENT extra, so the mail text has
        // to be read from the inner intent.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The version is matched as a literal, so this assertion must change when the app's
        // version changes.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 4.25.3.7"));

        shadowOf(list).performItemClick(6);
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // the About screen opens (as the user who has granted storage sees it) with its Up arrow
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity screen = StartApp.launch(RuntimeEnvironment.getApplication(), about);
        // DISPLAY_HOME_AS_UP is one bit of the display options mask; a non-zero AND means the Up
        // arrow is shown.
        assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Legal info opens from About; Up on each returns to the screen it was opened from
        screen.findViewById(R.id.activity_about_legal_info_link_button).performClick();
        // The Legal info intent comes from the About screen's own shadow, since that screen is the
        // one that started it.
        Activity legal = StartApp.launch(RuntimeEnvironment.getApplication(), shadowOf(screen).getNextStartedActivity());
        assertTrue(legal instanceof LegalInfoActivity);
        // Up is checked first on Legal info and then on About, the order in which the user would
        // back out.
        for (Activity up : new Activity[] { legal, screen }) {
            assertTrue(shadowOf(up).clickMenuItem(android.R.id.home));
            assertTrue(up.isFinishing());
            // Nothing is started, so Up returns by finishing the screen, not by opening its parent
            // again.
            assertNull(shadowOf(up).getNextStartedActivity());
        }
    }
}
