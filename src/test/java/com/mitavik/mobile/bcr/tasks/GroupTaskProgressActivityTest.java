/*
 * Runs group tasks end to end under Robolectric, through the same path the screens use. Each test
 * builds a task intent and passes it to runTask, which starts GroupTaskProgressActivity for result
 * and builds that screen from the intent it started. runTask then runs GroupTaskService's
 * onHandleIntent on the service intent the screen started, and idles the main looper so the result
 * reaches the screen, which finishes with the expected code. The CardStore is opened before each
 * test and closed after it. The DatabaseManager that open returns is used only to read back the
 * groups and memberships the tasks wrote.
 */
package com.mitavik.mobile.bcr.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mitavik.mobile.bcr.GroupTaskService;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;
import com.mitavik.mobile.bcr.testing.StartedServices;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class GroupTaskProgressActivityTest {

    private Application app;
    /**
     * Handle from CardStore.open; the tests only read group titles and contact group names through
     * it.
     */
    private DatabaseManager manager;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = CardStore.open(app);
        caller = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void createsAGroupAndMovesContactsIntoIt() throws Exception {
        String ann = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        String bob = CardStore.save(app, CardStore.card("Bob", "Ray", "Bolt", "555 0200"), null);

        // The create task's result intent names the action it ran and carries a GroupTaskResult;
        // the move task below needs that result's groupId.
        Intent created = runTask(CreateNewGroupTask.createTaskIntent("Friends"), Activity.RESULT_OK);
        assertEquals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP",
                created.getStringExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION"));
        GroupTaskResult group = (GroupTaskResult) created.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_RESULT");
        assertTrue(group.taskCompleted);
        assertEquals("Friends", manager.getGroupTitle(group.groupId));

        // Moves both saved cards into the group made above, so this step depends on the first task
        // having completed.
        runTask(MoveContactsTask.createTaskIntent(new ArrayList<String>(Arrays.asList(ann, bob)), group.groupId),
                Activity.RESULT_OK);
        assertEquals("Friends", manager.getContactGroupName(ann));
        assertEquals("Friends", manager.getContactGroupName(bob));
    }

    @Test
    public void aTaskThatThrowsEndsCanceledWithTheException() throws Exception {
        // No task handles this action, so the task throws and the progress screen ends canceled,
        // with the exception carried in its result intent.
        Intent result = runTask(new Intent("com.mitavik.mobile.bcr.action.ACTION_UNKNOWN"), Activity.RESULT_CANCELED);

        assertTrue(result.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION") instanceof IllegalArgumentException);
    }

    /**
     * Starts the task as the screens do and runs the service that the progress screen starts;
     * returns the progress screen's result.
     */
    private Intent runTask(Intent task, int expectedResultCode) {
        GroupTaskProgressActivity.startForResult(caller, task, 3);
        // The caller's shadow records the activity started for result, and its intent is reused so
        // the progress screen is built with the same extras.
        Intent progressIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        GroupTaskProgressActivity progress = Robolectric.buildActivity(GroupTaskProgressActivity.class, progressIntent)
                .setup().get();

        // Takes the GroupTaskService start the progress screen made, passing over any other
        // service that was started first.
        Intent serviceIntent = StartedServices.next(app, GroupTaskService.class);
        // Calling onHandleIntent directly runs the task on the test thread, so its work is done by
        // the time this call returns.
        Robolectric.buildService(GroupTaskService.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
        // The task's result goes back to the screen as a broadcast, which is delivered only when
        // the main looper runs; without this idle the screen would not have finished.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(progress.isFinishing());
        assertEquals(expectedResultCode, shadowOf(progress).getResultCode());
        return shadowOf(progress).getResultIntent();
    }
}
