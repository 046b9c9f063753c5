/*
 * Tests the card list as the launcher opens it, with search, group filtering, group colours,
 * selection, deletion, move-to, the more screen, a sync error and the storage permission flow.
 * setUp opens the card store with Ann Lee of Acme Tools in Clients and Bob Stone of Zenith Labs in
 * Partners, and rebuilds the SingletonManager that a test can leave behind; tearDown closes the
 * store. startGranted grants the storage permission and follows the start intent to the list
 * screen. After each action that posts work, StartApp.settle runs it before the checks.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitavik.mobile.bcr.GroupTaskService;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.SingletonManager;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.preferences.HoneycombMorePhoneActivity;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.ui.activity.CheckDangerousPermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The app started from its launcher, with two saved cards in two groups.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Opens the store before the saves; tearDown closes it.
        CardStore.open(app);
        // The tests expect Ann to get id "1" and Bob id "2", the order in which they are saved.
        CardStore.save(app, CardStore.card("Ann", "Lee", "Acme Tools", "+1 555 0100"), "Clients");
        CardStore.save(app, CardStore.card("Bob", "Stone", "Zenith Labs", "+1 555 0199"), "Partners");
        // The app starts afresh, as BCRApplication.onCreate makes it (the holder outlives a test).
        Field instance = SingletonManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The new holder is made only after the old one is cleared.
        SingletonManager.createInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    private CustomContactsActivity startGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = StartApp.follow(app, StartApp.startIntent(app, null), true);
        // The assertion message is the screen's string form, so a failure names the screen the
        // start actually reached.
        assertTrue(String.valueOf(screen), screen instanceof CustomContactsActivity);
        return (CustomContactsActivity) screen;
    }

    @Test
    public void launcherWithStoragePermissionEndsOnTheCardListOfTheSavedCards() {
        CustomContactsActivity list = startGranted();

        assertEquals(2, list.contactsList.getCount());
        // sorted by last name, the default
        assertEquals("1", list.contactsAdapter.getCardId(0));
    }

    @Test
    public void typingASearchNarrowsTheList() {
        CustomContactsActivity list = startGranted();

        // "zen" matches Bob's company "Zenith Labs" despite the capital letter, and matches
        // nothing of Ann's, which leaves the one card with id "2".
        list.searchField.setText("zen");
        StartApp.settle();

        assertEquals(1, list.contactsList.getCount());
        assertEquals("2", list.contactsAdapter.getCardId(0));
    }

    @Test
    public void clearingTheSearchListsAllCardsAgain() {
        CustomContactsActivity list = startGranted();
        list.searchField.setText("zen");
        StartApp.settle();

        // An empty query removes the filter and lists both cards again.
        list.searchField.setText("");
        StartApp.settle();

        assertEquals(2, list.contactsList.getCount());
    }

    @Test
    public void aSearchSubmittedFromAndroidsSearchIsSearchedAsTyped() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as Android's search sends a query submitted with the search key to the searchable activity
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, CustomContactsActivity.class)
                .putExtra(SearchManager.QUERY, "zen");
        CustomContactsActivity list = (CustomContactsActivity) StartApp.follow(app, search, true);

        // The query from the intent is copied into the search field, and the list is filtered as
        // if it had been typed.
        assertEquals("zen", list.searchField.getText().toString());
        assertEquals(1, list.contactsList.getCount());
        assertEquals("2", list.contactsAdapter.getCardId(0));
    }

    @Test
    public void choosingAGroupInTheActionBarListsOnlyItsCards() {
        CustomContactsActivity list = startGranted();
        // Stays -1 if no group is titled Clients, in which case the selection below goes to an
        // index that does not exist.
        int clients = -1;
        for (int i = 0; i < list.groupsAdapter.getCount(); i++) {
            if ("Clients".equals(list.groupsAdapter.getItem(i).title)) {
                clients = i;
            }
        }

        list.getActionBar().setSelectedNavigationItem(clients);
        StartApp.settle();

        // Only Ann is in Clients, so the single row is card "1".
        assertEquals(1, list.contactsList.getCount());
        assertEquals("1", list.contactsAdapter.getCardId(0));
    }

    @Test
    public void theGroupTitleIsLightOnTheDarkActionBar() {
        CustomContactsActivity list = startGranted();
        TextView title = (TextView) list.groupsAdapter.getView(0, null, null);

        // A luminance above 0.5 means a light colour, which reads against the dark action bar.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void theGroupRowsAreDarkOnTheLightDropDown() throws Exception {
        CustomContactsActivity list = startGranted();
        // the user opens the action bar's group list
        Spinner groups = spinner(list.getWindow().getDecorView());
        groups.performClick();
        StartApp.settle();
        // The drop-down is held in the Spinner's private mPopup field, which is read by reflection
        // to reach the list rows.
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        TextView row = (TextView) ((ListPopupWindow) popup.get(groups)).getListView().getChildAt(0);
        // The popup's background is a GradientDrawable, and its default colour is the one the rows
        // are drawn on.
        int background = ((GradientDrawable) groups.getPopupBackground()).getColor().getDefaultColor();

        // at least 4.5:1, the contrast of readable text
        float text = Color.luminance(row.getCurrentTextColor());
        float back = Color.luminance(background);
        // The contrast ratio (L1 + 0.05) / (L2 + 0.05), with the lighter colour on top; for
        // example, white on black gives 1.05 / 0.05 = 21.
        assertTrue((Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 4.5f);
    }

    private static Spinner spinner(View view) {
        // Depth-first: returns the first Spinner in child order, or null when the tree holds none;
        // the loop condition ends the search at once for a view that is not a ViewGroup.
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = spinner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachRowsBoxShowsWhetherItsCardIsSelected() {
        CustomContactsActivity list = startGranted();
        // A long click on the row's data area starts selection with that row's card already
        // checked.
        list.contactsList.getChildAt(0).findViewById(R.id.contact_linear_layout_data).performLongClick();
        StartApp.settle();
        assertTrue(box(list, 0).isChecked());

        box(list, 1).performClick();
        // Finishing the action mode clears the selection, so the box that was just ticked shows
        // unchecked again.
        list.actionMode.finish();
        StartApp.settle();
        assertFalse(box(list, 1).isChecked());
    }

    private static CheckBox box(CustomContactsActivity list, int row) {
        return (CheckBox) list.contactsList.getChildAt(row).findViewById(R.id.contact_checkbox_select);
    }

    @Test
    public void deletingTheSelectedCardRemovesItFromTheList() {
        CustomContactsActivity list = startGranted();
        // A row view built by the adapter, not the one on screen; clicking its box selects card 0,
        // Ann.
        View row = list.contactsAdapter.getView(0, null, list.contactsList);
        row.findViewById(R.id.contact_checkbox_select).performClick();
        // The delete item goes through the same callback that the action mode uses, which asks for
        // confirmation first.
        list.new SelectionCallback().onActionItemClicked(list.actionMode, new RoboMenuItem(R.id.menu_delete));
        StartApp.settle();
        DialogFragment confirm = (DialogFragment) list.getFragmentManager().findFragmentByTag("DIALOG_DELETE_CONTACTS");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();

        // the host runs the task screen and the service it starts
        Activity progress = StartApp.launch(app, shadowOf(app).getNextStartedActivity());
        assertTrue(progress instanceof GroupTaskProgressActivity);
        Intent task = shadowOf(app).getNextStartedService();
        // Skips other started services until the one for GroupTaskService, which carries the
        // delete.
        while (!task.getComponent().getClassName().equals(GroupTaskService.class.getName())) {
            task = shadowOf(app).getNextStartedService();
        }
        // Robolectric's createPendingResult gives no PendingIntent; the host makes one for the result
        task.putExtra("com.mitavik.mobile.bcr.PENDING_RESULT", PendingIntent.getBroadcast(app, 0,
                new Intent("task result"), PendingIntent.FLAG_IMMUTABLE));
        // The task runs on the test thread, so the delete is done before settle refreshes the
        // list.
        Robolectric.buildService(GroupTaskService.class, task).create().get().onHandleIntent(task);
        StartApp.settle();

        // Bob, id "2", is the only card left.
        assertEquals(1, list.contactsList.getCount());
        assertEquals("2", list.contactsAdapter.getCardId(0));
    }

    @Test
    public void moveToOffersTheGroupsButNotAllContacts() {
        CustomContactsActivity list = startGranted();
        View row = list.contactsAdapter.getView(0, null, list.contactsList);
        row.findViewById(R.id.contact_checkbox_select).performClick();
        list.new SelectionCallback().onActionItemClicked(list.actionMode, new RoboMenuItem(R.id.menu_move_to));

        // The move-to screen gets the group list as an array extra, and no entry may be the "all
        // contacts" item.
        Object[] groups = (Object[]) shadowOf(list).getNextStartedActivityForResult().intent
                .getSerializableExtra("com.mitavik.mobile.bcr.KEY_GROUPS_ITEMS");
        for (Object group : groups) {
            assertFalse(app.getString(R.string.all_contacts).equals(((GroupsWithCounterTable.GroupItem) group).title));
        }
    }

    @Test
    public void moreInTheMenuOpensTheMoreScreen() {
        CustomContactsActivity list = startGranted();
        // A RoboMenu filled by the screen's own onCreateOptionsMenu, so the item chosen is the one
        // the screen defines.
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.option_item_more));

        // The more screen is launched from the intent the list started.
        Activity more = StartApp.launch(app, shadowOf(app).getNextStartedActivity());
        assertTrue(more instanceof HoneycombMorePhoneActivity);
        assertEquals(app.getString(R.string.label_more), more.getActionBar().getTitle());
    }

    @Test
    public void aManualSyncFailingWithAServerCodeShowsTheCode() {
        CustomContactsActivity list = startGranted();
        SecureStorage.getInstance().putString("com.mitavik.mobile.bcr.sync.TOKEN", "token");

        // as the presenter reports a manual sync the server ended with 503
        list.onSyncFinished(true, true, false, 503);
        AuthData.getInstance().logOut();

        // The error dialog's message includes the server's code, 503.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("503"));
    }

    @Test
    public void launcherWithStoragePermissionRefusedShowsItsDialog() {
        // With false, the start goes through the permission request without the permission being
        // given.
        Activity screen = StartApp.follow(app, StartApp.startIntent(app, null), false);

        assertTrue(screen instanceof CheckDangerousPermissionsActivity);
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void launcherWhosePermissionRequestIsInterruptedShowsItsDialog() {
        // Launched without being followed, so the permission request is still waiting for an
        // answer.
        Activity screen = StartApp.launch(app, StartApp.startIntent(app, null));

        // as the system answers a request that was interrupted: both arrays empty
        screen.onRequestPermissionsResult(
                shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        StartApp.settle();

        // The screen stays open for its dialog instead of finishing on the empty answer.
        assertFalse(screen.isFinishing());
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }
}
