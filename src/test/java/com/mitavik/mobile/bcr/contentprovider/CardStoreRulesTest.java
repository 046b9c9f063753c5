/*
 * Pins down the card store rules that saving, the group tasks and the card list rest on. The tests
 * drive DatabaseManager, the groups content URI, RenameGroupTask and the search suggestions
 * directly. Each test starts from the empty store that CardStore.open creates, and tearDown
 * deletes that store again, so group order and ids begin from the same state every time. The
 * shared count helper closes each cursor it reads.
 */
package com.mitavik.mobile.bcr.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.tasks.GroupTaskResult;
import com.mitavik.mobile.bcr.tasks.RenameGroupTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the card store that the saves, the group tasks and the list rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStoreRulesTest {

    private Application app;
    private DatabaseManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void anEditedCardIsFoundByItsNewRowsOnly() throws Exception {
        // The id of this first save is passed again as the third argument of the next save. That
        // turns the next save into an edit of this card rather than a new one.
        String id = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), "Clients");
        ArrayList<Bundle> edited = CardStore.card("Ann", "Smith", "Acme", "555 0100");
        // Drops the last row, the address. The edited card then has five rows, so the later size
        // check shows that the old rows were replaced, not added to.
        edited.remove(edited.size() - 1);

        String same = new ContactSaver(app).saveContactToCardHolder(edited, null, id, "Clients", null, null,
                null, null, 0.0, 0.0, 0);

        // An edit returns the id of the card it changed, not a new one.
        assertEquals(id, same);
        assertEquals("Ann Smith", manager.getContactFullName(id));
        assertEquals(edited.size(), manager.getContactData(id, true).size());
        // "smith" matches only the new family name and "lee" no longer matches anything. So the
        // search reads the rows as they are after the edit.
        assertEquals(1, count(manager.getContactsCursorLoader(null, "smith", null).loadInBackground()));
        assertEquals(0, count(manager.getContactsCursorLoader(null, "lee", null).loadInBackground()));
    }

    @Test
    public void aGroupsInsertOfAnExistingTitleReturnsItsId() throws Exception {
        String friends = manager.createGroup("Friends");
        ContentValues values = new ContentValues();
        values.put("title", "Friends");

        // Inserting a title that already exists through the content resolver adds no second group.
        // The URI it returns ends with the id of the group already there.
        Uri again = app.getContentResolver().insert(GroupsTable.getContentUri(app), values);

        assertEquals(friends, again.getLastPathSegment());
        assertEquals(friends, Integer.toString(manager.getGroupId("Friends")));
    }

    @Test
    public void reorderingSwapsTwoNewGroupsAndKeepsTheSpecialGroupsLast() throws Exception {
        manager.createGroup("Friends");
        manager.createGroup("Work");
        // The two new groups come first, in the order they were created. The last item is kept so
        // its id can be compared after the reorder.
        List<GroupsWithCounterTable.GroupItem> before = manager.getGroupItems();
        assertEquals("Friends", before.get(0).title);
        assertEquals("Work", before.get(1).title);

        // Builds the identity order over every item, the special groups included, then swaps the
        // first two entries. With four items, for example, it becomes {1, 0, 2, 3}.
        int[] indexes = new int[before.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        indexes[0] = 1;
        indexes[1] = 0;
        manager.changeOrder(indexes);

        List<GroupsWithCounterTable.GroupItem> after = manager.getGroupItems();
        assertEquals("Work", after.get(0).title);
        assertEquals("Friends", after.get(1).title);
        // The last item has the same id before and after, so moving the new groups does not move
        // it.
        assertEquals(before.get(before.size() - 1).id, after.get(after.size() - 1).id);
    }

    @Test
    public void aGroupIsNotRenamedToAnotherGroupsTitle() throws Exception {
        manager.createGroup("Friends");
        String work = manager.createGroup("Work");

        // The first task tries to give Work the title Friends, which is taken, and fails with the
        // "already exists" message. The second renames Work to Office, and the group keeps its id.
        GroupTaskResult refused = new RenameGroupTask(RenameGroupTask.createTaskIntent(work, "Friends")).doAction(app);
        GroupTaskResult renamed = new RenameGroupTask(RenameGroupTask.createTaskIntent(work, "Office")).doAction(app);

        assertEquals(app.getString(R.string.mgr_group_already_exist), refused.getErrorMessage(app));
        assertTrue(renamed.isSuccess());
        assertEquals("Office", manager.getGroupTitle(work));
    }

    @Test
    public void deletingAGroupMovesItsCardsToTheUnsortedGroup() throws Exception {
        String ann = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), "Friends");
        // No group named Friends existed before this save, and the check at the end shows the save
        // created one. Its id is read back from the card.
        String friends = Integer.toString(manager.getContactGroupId(ann));

        manager.deleteGroup(friends, false);

        // The unsorted group is looked up by its group_type column, not by its title.
        Cursor unsorted = app.getContentResolver().query(GroupsTable.getContentUri(app), new String[] { "_id" },
                "group_type = ?", new String[] { Integer.toString(GroupsTable.GroupType.UNSORTED.type) }, null);
        unsorted.moveToFirst();
        assertEquals(unsorted.getInt(0), manager.getContactGroupId(ann));
        unsorted.close();
        // getGroupId returns -1 for a title that no group has, so the deleted group is gone.
        assertEquals(-1, manager.getGroupId("Friends"));
    }

    @Test
    public void aSoftDeletedCardLeavesTheListAndTheSuggestions() throws Exception {
        String ann = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        CardStore.save(app, CardStore.card("Bob", "Ray", "Bolt", "555 0200"), null);

        // With true the card row stays, as doesContactExist shows at the end. It still has to drop
        // out of the list, the visible count and the suggestions.
        manager.deleteContact(ann, true);

        assertEquals(1, count(manager.getContactsCursorLoader(null, null, null).loadInBackground()));
        assertEquals(1, manager.getVisibleContactsCount());
        // suggest runs the same search-suggestion query that SearchContentProviderTest uses.
        assertEquals(0, count(SearchContentProviderTest.suggest("ann")));
        assertTrue(manager.doesContactExist(ann));
    }

    @Test
    public void aSearchPatternWithoutLettersFiltersNothing() throws Exception {
        CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        CardStore.save(app, CardStore.card("Bob", "Ray", "Bolt", "555 0200"), null);

        // " - " holds no letters, so it acts as no filter and both cards are listed.
        assertEquals(2, count(manager.getContactsCursorLoader(null, " - ", null).loadInBackground()));
    }

    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
