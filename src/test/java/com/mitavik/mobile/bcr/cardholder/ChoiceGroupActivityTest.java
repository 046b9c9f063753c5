/*
 * Checks the group picker that a card list opens for "move to". Each test uses
 * nameANewGroupInThePicker to reach the point where the picker has started a task to create a
 * named group. The first test answers that task with an empty cancel. The second runs it through
 * ScreenTasks.runStartedTask and then moves two saved cards into the resulting group. The store is
 * opened in setUp and closed in tearDown, and the manager from that open is used both to list
 * groups for the picker and to read each card's group afterwards.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.MoveContactsTask;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class ChoiceGroupActivityTest {

    private Application app;
    /**
     * The DatabaseManager returned by CardStore.open; the tests read groups and card group names
     * through it.
     */
    private DatabaseManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Paired with CardStore.close in tearDown, so every test opens and closes the store once.
        manager = CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void aNewGroupTaskEndingWithoutDataClosesThePickerWithNoGroup() throws Exception {
        // Granted before any activity is built, as the second test also does.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity cardList = Robolectric.setupActivity(Activity.class);
        ChoiceGroupActivity picker = nameANewGroupInThePicker(cardList, "Friends");
        // Creating the new group starts a task for result; capturing that request lets the test
        // answer it directly instead of running it.
        ShadowActivity.IntentForResult task = shadowOf(picker).getNextStartedActivityForResult();

        // as GroupTaskService answers when it cannot start the task: cancelled, with no data
        shadowOf(picker).receiveResult(task.intent, Activity.RESULT_CANCELED, null);

        // A cancel with null data must still close the picker, and its result must carry no group
        // item.
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent().getSerializableExtra("EXTRA_GROUP_ITEM"));
    }

    @Test
    public void twoCardsMoveIntoANewGroupChosenInThePicker() throws Exception {
        // Both cards are saved with a null group; their ids are kept so they can be moved later.
        String ann = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        String bob = CardStore.save(app, CardStore.card("Bob", "Ray", "Bolt", "555 0200"), null);
        // the card list runs only once the user has granted the storage permission
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity cardList = Robolectric.setupActivity(Activity.class);

        // The name is padded with spaces; the assertion on the chosen title expects "Friends"
        // without them.
        ChoiceGroupActivity picker = nameANewGroupInThePicker(cardList, " Friends ");
        // Runs the progress screen and the service for the create task, then hands the task's
        // result back to the picker.
        ScreenTasks.runStartedTask(picker);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The chosen item's id is what the move task below receives.
        GroupsWithCounterTable.GroupItem chosen = (GroupsWithCounterTable.GroupItem) result.getSerializableExtra("EXTRA_GROUP_ITEM");
        assertEquals("Friends", chosen.title);

        // the card list moves its selected cards into the chosen group
        GroupTaskProgressActivity.startForResult(cardList,
                MoveContactsTask.createTaskIntent(new ArrayList<String>(Arrays.asList(ann, bob)), chosen.id), 3);
        // Runs the move the card list just started for result, the same way as the picker's task.
        ScreenTasks.runStartedTask(cardList);
        assertEquals("Friends", manager.getContactGroupName(ann));
        assertEquals("Friends", manager.getContactGroupName(bob));
    }

    /**
     * Opens the group picker as the card list's "move to" does, chooses to create a new group in
     * it and types {@code name} for that group; returns the picker.
     */
    private ChoiceGroupActivity nameANewGroupInThePicker(Activity cardList, String name) throws Exception {
        // The store's current groups are passed as an array, because ChoiceGroupActivity.start
        // takes an array.
        List<GroupsWithCounterTable.GroupItem> groups = manager.getGroupItems();
        ChoiceGroupActivity.start(cardList, 4, groups.toArray(new GroupsWithCounterTable.GroupItem[groups.size()]));
        ShadowActivity.IntentForResult started = shadowOf(cardList).getNextStartedActivityForResult();
        // Built from the exact intent the card list started, so the picker sees the groups and
        // request it was given.
        ChoiceGroupActivity picker = Robolectric.buildActivity(ChoiceGroupActivity.class, started.intent).setup().get();
        // chooseItem matches rows by their text, so the label is read from the app's string
        // resource.
        ScreenTasks.chooseItem(picker, "DIALOG_SELECT_GROUP", app.getString(R.string.create_new));
        // enterText also presses the dialog's OK button, which is what starts the create task.
        ScreenTasks.enterText(picker, "DIALOG_NEW_GROUP", name);
        return picker;
    }
}
