/*
 * Tests the card detail screen as a card list opens it. openSavedCard saves one card for Ann Lee
 * and starts the screen through startViewContact from a bare host activity. It then builds the
 * screen from the intent that was started and idles so the content loads. The tests read the
 * header text views and the pager's tabs, which tab finds among the fragment manager's added
 * fragments. They also read each tab's single list row and check the intents or services started
 * by taps, long presses and menu items. The store is opened and closed around every test.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.cardholder.fragments.EmailFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.PhoneFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.SearchSocialFragment;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.enums.SocialNetwork;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactCardActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Closed again in tearDown; openSavedCard saves into this store.
        CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void aSavedCardShowsItsFieldsAndItsPhoneActionDialsTheNumber() throws Exception {
        ContactCardActivity screen = openSavedCard();

        assertEquals("Ann Lee", text(screen, R.id.contact_name));
        assertEquals("Acme", text(screen, R.id.contact_organization_company_name));
        assertEquals("Engineer", text(screen, R.id.contact_organization_job_title));
        // Six tabs are expected; the social search tab is the last one, which the LinkedIn test
        // relies on.
        assertEquals(6, screen.pager.getAdapter().getCount());

        // row also asserts the email tab holds exactly one row.
        View emailRow = row(tab(screen, EmailFragment.class));
        assertEquals("ann@example.com", ((TextView) emailRow.findViewById(R.id.tv_email_value)).getText().toString());

        View phoneRow = row(tab(screen, PhoneFragment.class));
        assertEquals("555 0100", ((TextView) phoneRow.findViewById(R.id.tv_phone_value)).getText().toString());
        // Tapping the call icon must start an ACTION_VIEW intent whose data is a tel: URI made
        // from the number as stored, space included.
        phoneRow.findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:555 0100", dial.getDataString());

        // a long press opens the card in the editor, which shows the number once
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phoneRow.findViewById(R.id.iv_call).performLongClick();
        // StartApp.launch builds the activity the long press started, and settle lets it finish
        // loading before its views are searched.
        Activity editor = StartApp.launch(app, shadowOf(screen).getNextStartedActivity());
        StartApp.settle();
        ArrayList<View> number = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains the string, so a count of
        // one means the number appears in exactly one view.
        editor.getWindow().getDecorView().findViewsWithText(number, "555 0100", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, number.size());
    }

    @Test
    public void searchingLinkedInOpensItsSearchForTheCardsName() throws Exception {
        ContactCardActivity screen = openSavedCard();

        // Moves to the last tab; the idle lets the pager create that tab's fragment before tab
        // looks it up.
        screen.pager.setCurrentItem(screen.pager.getAdapter().getCount() - 1);
        ScreenTasks.idle();
        ListView social = tab(screen, SearchSocialFragment.class).getListView();
        // The LinkedIn row is found by the enum's ordinal, so the list rows are expected to follow
        // SocialNetwork's order; the ordinal is used as both position and id.
        int linkedIn = SocialNetwork.LINKED_IN.ordinal();
        social.performItemClick(null, linkedIn, linkedIn);

        Uri search = shadowOf(screen).getNextStartedActivity().getData();
        // The search URI carries the card's first and last names as its "first" and "last" query
        // parameters.
        assertEquals("Ann", search.getQueryParameter("first"));
        assertEquals("Lee", search.getQueryParameter("last"));
    }

    @Test
    public void savingToContactsWithRememberCheckedKeepsThePickedAccountAsTheDefault() throws Exception {
        // Contacts permissions are granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactCardActivity screen = openSavedCard();

        // The menu item is invoked directly; executePendingTransactions makes the account dialog
        // fragment findable by its tag right away.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_to_contacts));
        screen.getFragmentManager().executePendingTransactions();
        AlertDialog picker = (AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("DIALOG_SELECT_ACCOUNT")).getDialog();
        ((CheckBox) picker.findViewById(R.id.check)).setChecked(true);
        shadowOf(picker).clickOnItem(0);

        // The picked account must be stored under the default-account key, and the save itself
        // must have started a service.
        assertNotNull(PreferenceUtils.getPersistedAccount(app, app.getString(R.string.key_default_account)));
        assertNotNull(shadowOf(screen).getNextStartedService());
    }

    /**
     * Saves Ann Lee's card and opens it as the card list opens a tapped card.
     */
    private ContactCardActivity openSavedCard() throws Exception {
        // The card is saved with no group; the returned id is what startViewContact receives.
        String id = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        Activity cardList = Robolectric.setupActivity(Activity.class);
        ContactCardActivity.startViewContact(cardList, id);
        Intent view = shadowOf(cardList).getNextStartedActivity();
        ContactCardActivity screen = Robolectric.buildActivity(ContactCardActivity.class, view).setup().get();
        // Lets the screen's loading finish before the tests read its views.
        ScreenTasks.idle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first added fragment of the given type and casts it to ListFragment; fragments
     * that are no longer added are skipped.
     */
    private static ListFragment tab(ContactCardActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (ListFragment) fragment;
            }
        }
        // Fails the test with the tab's class name when no such fragment is present.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * The first row of a tab's list.
     */
    private static View row(ListFragment tab) {
        ListView list = tab.getListView();
        // Asserting exactly one row makes the helper fail on an empty or duplicated list instead
        // of reading the wrong row.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row to inspect.
        return list.getAdapter().getView(0, null, list);
    }
}
