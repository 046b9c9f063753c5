/*
 * Tests the settings screen's rescan item from start to finish, with native graphics so a card
 * photo can be drawn, compressed and recognized. The test grants storage, creates SecureStorage,
 * logs AuthData out and enables English as the recognition language. It then saves a card with
 * only a given name and a photo that also shows an e-mail address, runs RescanEmptyFieldsMigration
 * to leave the rescan mark, opens SettingsActivity and clicks the rescan item. After waiting for
 * the rescan state to stop running, it checks that the e-mail was filled in, the name kept and the
 * mark cleared. A second click must then report that no cards are left to rescan.
 */
package com.mitavik.mobile.bcr.ui.view.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.widget.ListAdapter;

import com.mitavik.mobile.bcr.CardPictures;
import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.sync.AuthData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.RescanEmptyFieldsMigration;
import unnamed.RescanStates;

/**
 * Native graphics mode gives real pixels, which the drawn card picture needs so recognition can
 * read its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RescanPreferenceTest {

    @Rule
    public CardStoreRule store = new CardStoreRule();

    @Test
    public void theRescanItemFillsTheEmptyFieldsOfTheCardsTheMigrationLeft() throws Exception {
        shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecureStorage.createInstance(store.app);
        AuthData.createInstance().logOut();
        // English is enabled so the rescan recognizes the photo's text in that language.
        PreferenceManager.getDefaultSharedPreferences(store.app).edit()
                .putBoolean(store.app.getString(R.string.pref_language) + "English", true).commit();
        // A card kept with its photo but only a name; the photo shows an e-mail address too.
        Bundle name = new Bundle();
        name.putString(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.putString(StructuredName.GIVEN_NAME, "Ada");
        // The returned id is the card that is read back after the rescan.
        String id = new ContactSaver(store.app).saveContactToCardHolder(Collections.singletonList(name),
                photo("Ada Lovelace", "ada.lovelace@example.com"), null, null, null, null, null, null, 0, 0, -1);
        // migrate() leaves the mark that the rescan item reads to decide whether any cards are
        // waiting.
        new RescanEmptyFieldsMigration(store.app).migrate();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.mitavik.mobile.bcr.CONFIGURE").setPackage(store.app.getPackageName())).setup().get();

        clickRescan(activity);
        assertEquals(activity.getString(R.string.rescan_started), ShadowToast.getTextOfLatestToast());
        // Polls up to 3000 times at 20 ms, about a minute, reading the current rescan state each
        // round; it does not idle the looper.
        for (int i = 0; i < 3000 && RescanStates.current().blockingGet().isRunning(); i++) {
            Thread.sleep(20);
        }
        Map<String, String> rows = new HashMap<>();
        for (Bundle row : DatabaseManager.getInstance().getContactData(id, true)) {
            // Rows are keyed by MIME type and String.valueOf turns a missing DATA1 into "null";
            // where two rows share a type, the later one is kept.
            rows.put(row.getString(Data.MIMETYPE), String.valueOf(row.get(Data.DATA1)));
        }
        assertEquals("ada.lovelace@example.com", rows.get(Email.CONTENT_ITEM_TYPE));
        assertEquals("Ada", DatabaseManager.getInstance().getContactName(id).first);
        // A finished rescan clears the mark, which is why the next click finds nothing.
        assertFalse(new RescanEmptyFieldsMigration(store.app).migrationRescanExists());

        clickRescan(activity);
        assertEquals(activity.getString(R.string.rescan_no_cards_to_rescan), ShadowToast.getTextOfLatestToast());
    }

    private static void clickRescan(SettingsActivity activity) {
        // The item is found by its key rather than by a fixed position, so reordering the settings
        // does not break the test.
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (activity.getString(R.string.key_rescan_contacts).equals(((Preference) items.getItem(i)).getKey())) {
                // The parent and view are null and the position doubles as the id; the loop does
                // not stop, so every item with this key would be clicked.
                screen.onItemClick(null, null, i, i);
            }
        }
        // Idling lets the click's toast be posted before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] photo(String... lines) {
        // Each argument becomes one line of text on the drawn card.
        Bitmap card = CardPictures.draw(lines);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        card.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
