/*
 * Checks the card editor as recognition opens it, under Robolectric with native graphics.
 * openEditor draws a card image and builds the editor intent with the given rows. It then launches
 * the editor from the recorded start. save taps Save, picks the card holder in the save-mode
 * picker, and runs SaveContactService's onHandleIntent directly. The resulting store is checked
 * through DatabaseManager. Other tests cover an empty card, which gives a toast and no service,
 * and a revoked storage permission, which hands over to the permission screen.
 */
package com.mitavik.mobile.bcr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.sevices.SaveContactService;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;
import com.mitavik.mobile.bcr.testing.StartedServices;
import com.mitavik.mobile.bcr.ui.activity.CheckDangerousPermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import unnamed.EditContactActivity;

/**
 * The edit screen as recognition opens it: saving stores the card in the card holder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPendingResultActivity.class)
public class EditContactSaveTest {

    private Application app;
    private DatabaseManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = CardStore.open(app);
        // Storage is granted for every test. The last test denies it again to reach the permission
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    private Activity openEditor(ArrayList<Bundle> rows) throws Exception {
        Uri image = ScanFlowTest.drawCard(new File(app.getCacheDir(), "card.jpg"), "Ann Lee");
        // as RecognitionActivity opens it
        new EditContactActivity.EditContactIntentBuilder(app, image, rows, false)
                .start(Robolectric.buildActivity(Activity.class).get());
        // The intent builder only records a start on a plain activity. The editor is launched from
        // that recorded intent.
        Activity editor = StartApp.launch(app, shadowOf(app).getNextStartedActivity());
        StartApp.settle();
        return editor;
    }

    /**
     * Taps Save, picks the card holder in the save-mode picker (the default save mode, always ask,
     * shows it) and runs the save.
     */
    private void save(Activity editor) {
        // The Save button lives in the action bar's custom view, not in the editor's layout.
        editor.getActionBar().getCustomView().findViewById(R.id.button_action_save).performClick();
        StartApp.settle();
        pick(SaveMode.CARDHOLDER);
        // The picker starts SaveContactService, and the test takes that intent from the started
        // services. Robolectric does not run a started service, so the test builds one and calls
        // onHandleIntent itself, which is protected and so reached by reflection.
        Intent save = StartedServices.next(app, SaveContactService.class);
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(SaveContactService.class, save).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, save));
        StartApp.settle();
    }

    /**
     * Picks the item in the list dialog shown last.
     */
    private static void pick(Object item) {
        // The last dialog shown must be an AlertDialog with a list. Items are matched with equals,
        // so pick works both with a SaveMode constant and with a label string.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Every matching position is clicked, not only the first. The view passed is null, and
            // both the position and the id are i.
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void savingStoresTheCardInTheCardHolder() throws Exception {
        Activity editor = openEditor(CardStore.card("Ann", "Lee", "Acme", "555 0100"));
        // a recognised card can be saved at once
        assertEquals(View.VISIBLE, editor.getActionBar().getCustomView().findViewById(R.id.button_action_save).getVisibility());

        save(editor);

        assertEquals(1, manager.getContactsCount());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aCardTypedInByHandIsSaved() throws Exception {
        Activity editor = openEditor(new ArrayList<Bundle>());
        for (String[] field : new String[][] {{"Name", "Ann Lee"}, {"Phone", "555 0100"},
                {"Address", "1 Quay Street"}}) {
            editor.findViewById(R.id.button_add_field).performClick();
            // The add-field dialog lists fields by label, such as "Name".
            pick(field[0]);
            // the new field has the cursor
            ((EditText) editor.getWindow().getDecorView().findFocus()).setText(field[1]);
        }

        save(editor);

        assertEquals(1, manager.getContactsCount());
        // the card list's row shows the typed name; the phone has the editor's usual type; the
        // address is kept
        Cursor list = manager.getContactsCursorLoader(null, null, null).loadInBackground();
        list.moveToFirst();
        assertEquals("Ann Lee", list.getString(list.getColumnIndexOrThrow("display_name")));
        ArrayList<Integer> phoneTypes = new ArrayList<>();
        String address = null;
        // The row id from the list also loads the card's data rows.
        for (Bundle row : manager.getContactData(list.getString(list.getColumnIndexOrThrow("_id")), true)) {
            if (Phone.CONTENT_ITEM_TYPE.equals(row.getString(Data.MIMETYPE))) {
                phoneTypes.add(row.getInt(Phone.TYPE));
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(row.getString(Data.MIMETYPE))) {
                address = String.valueOf(row.getCharSequence(StructuredPostal.STREET));
            }
        }
        list.close();
        // There must be exactly one phone row, and it must be of TYPE_WORK. With TYPE_WORK equal
        // to 3, the expected text is "[3]".
        assertEquals("[" + Phone.TYPE_WORK + "]", phoneTypes.toString());
        assertEquals("1 Quay Street", address);
    }

    @Test
    public void anEmptyCardIsNotSaved() throws Exception {
        // the save mode the user chose in the settings
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_adv_export), SaveMode.CARDHOLDER.name()).commit();
        Activity editor = openEditor(new ArrayList<Bundle>());
        View save = editor.getActionBar().getCustomView().findViewById(R.id.button_action_save);
        // An empty card hides the Save button, but tapping it still runs the save step.
        assertEquals(View.INVISIBLE, save.getVisibility());

        save.performClick();

        assertEquals(app.getString(R.string.toast_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // The empty card only gives the no-data toast and closes the editor, and it starts no save
        // service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withTheStoragePermissionRevokedTheEditorHandsOverToThePermissionScreen() throws Exception {
        // The permission is denied before the editor opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity editor = openEditor(new ArrayList<Bundle>());

        assertTrue(editor.isFinishing());
        ArrayList<String> started = new ArrayList<>();
        // Every recorded start is collected, because the permission screen need not be the first
        // one.
        for (Intent next; (next = shadowOf(editor).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(CheckDangerousPermissionsActivity.class.getName()));
    }
}
