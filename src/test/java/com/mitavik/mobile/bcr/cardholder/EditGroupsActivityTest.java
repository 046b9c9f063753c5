/*
 * Walks the group management screen through creating, renaming, reordering and deleting groups,
 * comparing the list after each step with titles. Each edit goes through a dialog that ScreenTasks
 * answers, followed by a group task that runStartedTask runs, in that order. check taps a row by
 * adapter position, shifted past the list's header rows, and the rename, move-up and delete steps
 * act on that selected row.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.widget.ListView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GroupsAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class EditGroupsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void groupsCreatedRenamedReorderedAndDeletedShowInTheList() throws Exception {
        Activity cardList = Robolectric.setupActivity(Activity.class);
        EditGroupsActivity.start(cardList);
        EditGroupsActivity screen = Robolectric.buildActivity(EditGroupsActivity.class,
                shadowOf(cardList).getNextStartedActivity()).setup().get();
        // Lets the screen load its groups before the first read.
        ScreenTasks.idle();
        String inbox = app.getString(R.string.category_inbox);
        String mine = app.getString(R.string.category_my_cards);
        String unsorted = app.getString(R.string.category_uncategorized);
        // A fresh store lists only the three built-in categories, read from string resources, in
        // this order.
        assertEquals(Arrays.asList(inbox, mine, unsorted), titles(screen));

        createGroup(screen, "Friends");
        createGroup(screen, "Work");
        // New groups appear ahead of the built-in categories, in the order they were created.
        assertEquals(Arrays.asList("Friends", "Work", inbox, mine, unsorted), titles(screen));

        // Position 1 is "Work" at this point, so it is the group renamed to "Clients".
        check(screen, 1);
        screen.showRenameDialog();
        ScreenTasks.enterText(screen, "DIALOG_RENAME_GROUP", "Clients");
        ScreenTasks.runStartedTask(screen);
        assertEquals(Arrays.asList("Friends", "Clients", inbox, mine, unsorted), titles(screen));

        // the action mode's "move up"; leaving the mode stores the order
        check(screen, 1);
        // "Clients" sits at position 1, so moving it up swaps it with "Friends" at position 0.
        screen.moveSelectedUp(screen._actionMode);
        screen._actionMode.finish();
        // Runs the task that finishing the action mode starts.
        ScreenTasks.runStartedTask(screen);
        assertEquals(Arrays.asList("Clients", "Friends", inbox, mine, unsorted), titles(screen));

        // the confirmation tells that the group's cards go with it, as they do
        CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), "Friends");
        // The card goes into "Friends", which is now at position 1 and is the group selected for
        // deletion.
        ScreenTasks.idle();
        check(screen, 1);
        screen.showDeleteDialog();
        ScreenTasks.idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("DIALOG_DELETE")).getDialog();
        // The confirmation's message is compared as exact text.
        assertEquals("Delete this group and its cards?", shadowOf(confirm).getMessage().toString());
        ScreenTasks.pressPositive(screen, "DIALOG_DELETE");
        ScreenTasks.runStartedTask(screen);
        assertEquals(Arrays.asList("Clients", inbox, mine, unsorted), titles(screen));
        // The only card was in the deleted group, so no visible cards remain.
        assertEquals(0, DatabaseManager.getInstance().getVisibleContactsCount());
    }

    private static void createGroup(EditGroupsActivity screen, String name) {
        // The add menu item opens the new-group dialog that enterText then answers.
        shadowOf(screen).clickMenuItem(R.id.menu_add);
        ScreenTasks.enterText(screen, "DIALOG_NEW_GROUP", name);
        ScreenTasks.runStartedTask(screen);
    }

    /**
     * Taps the row at the adapter position (the list has one header row).
     */
    private static void check(EditGroupsActivity screen, int position) {
        ListView list = screen._groupsListView;
        // The header row count is added so that position 0 is the first group rather than the
        // header.
        shadowOf(list).performItemClick(position + list.getHeaderViewsCount());
        ScreenTasks.idle();
    }

    private static List<String> titles(EditGroupsActivity screen) {
        // Idles first so the adapter reflects the last finished task before rows are built.
        ScreenTasks.idle();
        GroupsAdapter adapter = screen._adapter;
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter, and its group-name label is read from it.
            android.view.View row = adapter.getView(i, null, screen._groupsListView);
            titles.add(((android.widget.TextView) row.findViewById(R.id.label_group_name)).getText().toString());
        }
        return titles;
    }
}
